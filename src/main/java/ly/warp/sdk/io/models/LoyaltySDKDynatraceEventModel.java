package ly.warp.sdk.io.models;

/**
 * An analytics event, named after what happened (e.g. custom_success_profile_loyalty).
 */
public class LoyaltySDKDynatraceEventModel {

	private String eventName = "";

	public String getEventName() { return eventName; }

	public void setEventName(String eventName) { this.eventName = eventName; }
}

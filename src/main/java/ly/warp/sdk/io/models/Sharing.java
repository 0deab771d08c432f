/*
 * Holds one coupon-sharing history entry read from a reply object: the sharing id, the coupon, the
 * other number and the status, each as text that defaults to "".
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

/**
 * An entry of the user's coupon sharing history.
 */
public class Sharing {

	private static final String SHARING_ID = "sharing_id";
	private static final String COUPON = "coupon";
	private static final String MSISDN = "msisdn";
	private static final String STATUS = "status";

	/**
	 * Read from the "sharing_id" key; the request bodies that target one sharing send a field of
	 * the same name.
	 */
	private String sharingId = "";
	private String coupon = "";
	private String msisdn = "";
	private String status = "";

	public Sharing(JSONObject json) {
		if (json != null) {
			sharingId = json.optString(SHARING_ID);
			coupon = json.optString(COUPON);
			msisdn = json.optString(MSISDN);
			status = json.optString(STATUS);
		}
	}

	public String getSharingId() { return sharingId; }

	public String getCoupon() { return coupon; }

	public String getMsisdn() { return msisdn; }

	public String getStatus() { return status; }
}

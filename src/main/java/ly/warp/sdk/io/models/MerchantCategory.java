/*
 * Holds one merchant category read from a reply object; uuid and name default to "" and stay so
 * when the object is null or lacks the key.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

/**
 * A category of merchants.
 */
public class MerchantCategory {

	private static final String UUID = "uuid";
	private static final String NAME = "name";

	private String uuid = "";
	private String name = "";

	public MerchantCategory(JSONObject json) {
		if (json != null) {
			uuid = json.optString(UUID);
			name = json.optString(NAME);
		}
	}

	public String getUuid() { return uuid; }

	public String getName() { return name; }
}

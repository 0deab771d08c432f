/*
 * Holds one content item read from a reply object.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

/**
 * A content item.
 */
public class Content {

	private static final String UUID = "uuid";
	private static final String TITLE = "title";
	private static final String BODY = "body";

	private String uuid = "";
	private String title = "";
	private String body = "";

	/**
	 * A null object or a missing key leaves the field as an empty string.
	 */
	public Content(JSONObject json) {
		if (json != null) {
			uuid = json.optString(UUID);
			title = json.optString(TITLE);
			body = json.optString(BODY);
		}
	}

	public String getUuid() { return uuid; }

	public String getTitle() { return title; }

	public String getBody() { return body; }
}

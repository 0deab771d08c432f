/*
 * Holds one payment card read from a reply object, with every field a string.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

/**
 * A payment card saved by the user.
 */
public class Card {

	private static final String UUID = "uuid";
	private static final String NUMBER = "number";
	private static final String HOLDER = "holder";
	private static final String EXPIRATION = "expiration";

	private String uuid = "";
	private String number = "";
	private String holder = "";
	private String expiration = "";

	/**
	 * Missing keys give empty strings, and a null object leaves all four fields empty, so the
	 * getters never return null.
	 */
	public Card(JSONObject json) {
		if (json != null) {
			uuid = json.optString(UUID);
			number = json.optString(NUMBER);
			holder = json.optString(HOLDER);
			expiration = json.optString(EXPIRATION);
		}
	}

	public String getUuid() { return uuid; }

	public String getNumber() { return number; }

	public String getHolder() { return holder; }

	public String getExpiration() { return expiration; }
}

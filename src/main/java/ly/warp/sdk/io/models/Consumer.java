/*
 * Reads the user's profile from a reply object into string fields that default to empty.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

/**
 * The signed-in user's profile.
 */
public class Consumer {

	private static final String UUID = "uuid";
	private static final String NAME = "name";
	private static final String SURNAME = "surname";
	private static final String EMAIL = "email";
	private static final String MSISDN = "msisdn";
	private static final String PROFILE_METADATA = "profile_metadata";

	private String uuid = "";
	private String name = "";
	private String surname = "";
	private String email = "";
	private String msisdn = "";
	private String profileMetadata = "";

	/**
	 * A null object leaves every field empty. A missing key also gives an empty string, so an
	 * absent profile_metadata reads as empty text.
	 */
	public Consumer(JSONObject json) {
		if (json != null) {
			uuid = json.optString(UUID);
			name = json.optString(NAME);
			surname = json.optString(SURNAME);
			email = json.optString(EMAIL);
			msisdn = json.optString(MSISDN);
			// An object value comes back from optString as its JSON text.
			profileMetadata = json.optString(PROFILE_METADATA);
		}
	}

	public String getUuid() { return uuid; }

	public String getName() { return name; }

	public String getSurname() { return surname; }

	public String getEmail() { return email; }

	public String getMsisdn() { return msisdn; }

	public String getProfileMetadata() { return profileMetadata; }
}

/*
 * Reads one campaign from a reply object and ties its identity to the session uuid.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

/**
 * A campaign (offer). Two campaigns are equal when they have the same session uuid.
 */
public class Campaign {

	private static final String SESSION_UUID = "session_uuid";
	private static final String TITLE = "title";
	private static final String SORTING = "sorting";
	private static final String OFFER_CATEGORY = "offer_category";
	private static final String EXTRA_FIELDS = "extra_fields";

	private String sessionUUID = "";
	private String title = "";
	private int sorting = 0;
	private String offerCategory = "";
	private String extraFields = "";

	public Campaign(JSONObject json) {
		if (json != null) {
			sessionUUID = json.optString(SESSION_UUID);
			title = json.optString(TITLE);
			// A missing or non-numeric sorting gives 0.
			sorting = json.optInt(SORTING);
			offerCategory = json.optString(OFFER_CATEGORY);
			// An object value comes back from optString as its JSON text.
			extraFields = json.optString(EXTRA_FIELDS);
		}
	}

	public String getSessionUUID() { return sessionUUID; }

	public String getTitle() { return title; }

	public int getSorting() { return sorting; }

	public String getOfferCategory() { return offerCategory; }

	public String getExtraFields() { return extraFields; }

	/**
	 * Only the session uuid is compared, so two campaigns without one, both holding an empty
	 * string, are equal.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Campaign && sessionUUID.equals(((Campaign) o).sessionUUID);
	}

	@Override
	public int hashCode() {
		// Matches equals, so hash-based sets and maps collapse campaigns that share a session
		// uuid.
		return sessionUUID.hashCode();
	}
}

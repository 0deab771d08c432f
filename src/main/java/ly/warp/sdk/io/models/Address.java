/*
 * Holds one address read from a reply object, with every field a string.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

/**
 * A postal address saved by the user.
 */
public class Address {

	private static final String UUID = "uuid";
	private static final String ADDRESS = "address";
	private static final String CITY = "city";
	private static final String POSTAL_CODE = "postal_code";

	private String uuid = "";
	private String address = "";
	private String city = "";
	private String postalCode = "";

	/**
	 * optString returns an empty string for a missing key, and a null object leaves all fields
	 * empty, so no getter returns null.
	 */
	public Address(JSONObject json) {
		if (json != null) {
			uuid = json.optString(UUID);
			address = json.optString(ADDRESS);
			city = json.optString(CITY);
			postalCode = json.optString(POSTAL_CODE);
		}
	}

	public String getUuid() { return uuid; }

	public String getAddress() { return address; }

	public String getCity() { return city; }

	public String getPostalCode() { return postalCode; }
}

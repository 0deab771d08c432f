/*
 * Holds one transaction-history entry read from a reply object: its id, date, amount and the
 * merchant's uuid, all as text that defaults to "".
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

/**
 * An entry of the user's transaction history.
 */
public class Transaction {

	private static final String UUID = "uuid";
	private static final String DATE = "date";
	private static final String AMOUNT = "amount";
	private static final String MERCHANT_UUID = "merchant_uuid";

	private String uuid = "";
	private String date = "";
	private String amount = "";
	/**
	 * Can be compared with Merchant.getUuid() to find the merchant of this transaction; stays ""
	 * when the key is absent.
	 */
	private String merchantUuid = "";

	public Transaction(JSONObject json) {
		if (json != null) {
			uuid = json.optString(UUID);
			date = json.optString(DATE);
			amount = json.optString(AMOUNT);
			merchantUuid = json.optString(MERCHANT_UUID);
		}
	}

	public String getUuid() { return uuid; }

	public String getDate() { return date; }

	public String getAmount() { return amount; }

	public String getMerchantUuid() { return merchantUuid; }
}

/*
 * Holds one coupon set as a flat set of twelve fields, read from a JSON string or object, passed
 * between Android components as a Parcel and written back out as JSON text. The JSON constructor
 * flattens the nested expiration object to its value string. The Parcel constructor and
 * writeToParcel share one field order, and toString and toHumanReadableString both render what
 * toJSONObject builds.
 */
package ly.warp.sdk.io.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.constants.WarpConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class Couponset implements Parcelable, Serializable {

	/**
	 * A fixed id keeps Java-serialized instances readable while the field set stays the same.
	 */
	private static final long serialVersionUID = -4754964462459705285L;

	private static final String UUID = "uuid";
	private static final String ADMIN_NAME = "admin_name";
	private static final String CREATED = "created";
	private static final String UPDATED = "updated";
	private static final String APP_UUID = "app_uuid";
	private static final String IMG = "img";
	private static final String IMG_PREVIEW = "img_preview";
	private static final String SORTING = "sorting";
	private static final String ACTIVE = "active";
	private static final String VISIBLE = "visible";
	private static final String BUYABLE = "buyable";
	private static final String USER_GENERATED = "user_generated";
	private static final String LIMITS = "limits";
	private static final String POINTS = "points";
	private static final String POINTS_CAUSE = "points_cause";
	private static final String EXPIRATION = "expiration";
	private static final String VALUE = "value";
	private static final String THIRD_PARTY_SERVICE = "third_party_service";
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
	private static final String SHORT_DESCRIPTION = "short_description";
	private static final String DISCOUNT = "discount";
	private static final String CATEGORY = "category";
	private static final String TERMS = "terms";
	private static final String AVAILABILITY = "availability";
	private static final String MERCHANT_UUID = "merchant_uuid";
	private static final String INNER_TEXT = "inner_text";
	private static final String FINAL_PRICE = "final_price";
	private static final String DISCOUNT_TYPE = "discount_type";

	/**
	 * Every field starts as an empty string or zero, so a null JSON object leaves these defaults
	 * in place.
	 */
	private String uuid = "";
	private String img_preview = "";
	private String expiration = "";
	private String name = "";
	private String description = "";
	private String short_description = "";
	private String discount = "";
	private String terms = "";
	private String merchantUuid = "";
	private String innerText = "";
	private String discount_type = "";
	private double final_price = 0;

	/**
	 * Throws JSONException when the text is not a valid JSON object, before any field is set.
	 */
	public Couponset(String json) throws JSONException {
		this(new JSONObject(json));
	}

	public Couponset(JSONObject json) {
		if (json != null) {
			uuid = json.optString(UUID);
			img_preview = json.optString(IMG_PREVIEW);

			// The expiration comes as a nested object; only its value is kept
			JSONObject exp = null;
			try {
				// A nested object comes back from optString as its JSON text and is parsed again
				// here. A missing key gives an empty string, which fails to parse, so expiration
				// ends up empty.
				exp = new JSONObject(json.optString(EXPIRATION));
				expiration = exp.optString(VALUE);
			} catch (JSONException e) {
				e.printStackTrace();
				expiration = "";
			}

			name = json.optString(NAME);
			description = json.optString(DESCRIPTION);
			short_description = json.optString(SHORT_DESCRIPTION);
			discount = json.optString(DISCOUNT);
			terms = json.optString(TERMS);
			merchantUuid = json.optString(MERCHANT_UUID);
			innerText = json.optString(INNER_TEXT);
			// isNull is true for both a missing key and JSON null. Without it, a JSON null would
			// be stored as the text "null", and a missing price would become NaN from optDouble
			// instead of 0.
			discount_type = json.isNull(DISCOUNT_TYPE) ? "" : json.optString(DISCOUNT_TYPE);
			final_price = json.isNull(FINAL_PRICE) ? 0 : json.optDouble(FINAL_PRICE);
		}
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering or adding a field on
	 * one side only shifts every later value.
	 */
	public Couponset(Parcel source) {
		uuid = source.readString();
		img_preview = source.readString();
		expiration = source.readString();
		name = source.readString();
		description = source.readString();
		short_description = source.readString();
		discount = source.readString();
		terms = source.readString();
		merchantUuid = source.readString();
		innerText = source.readString();
		discount_type = source.readString();
		final_price = source.readDouble();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uuid);
		dest.writeString(img_preview);
		dest.writeString(expiration);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(short_description);
		dest.writeString(discount);
		dest.writeString(terms);
		dest.writeString(merchantUuid);
		dest.writeString(innerText);
		dest.writeString(discount_type);
		dest.writeDouble(final_price);
	}

	/**
	 * Expiration is written as the flat value string, not as the nested object the JSON
	 * constructor expects.
	 */
	public JSONObject toJSONObject() {
		JSONObject jObj = new JSONObject();

		try {
			jObj.putOpt(UUID, uuid);
			jObj.putOpt(IMG_PREVIEW, img_preview);
			jObj.putOpt(EXPIRATION, expiration);
			jObj.putOpt(NAME, name);
			jObj.putOpt(DESCRIPTION, description);
			jObj.putOpt(SHORT_DESCRIPTION, short_description);
			jObj.putOpt(DISCOUNT, discount);
			jObj.putOpt(TERMS, terms);
			jObj.putOpt(MERCHANT_UUID, merchantUuid);
			jObj.putOpt(INNER_TEXT, innerText);
			jObj.putOpt(DISCOUNT_TYPE, discount_type);
			// A non-numeric final_price such as "abc" is stored as NaN, which putOpt rejects with
			// a JSONException. The catch then returns the object with every earlier key but no
			// price.
			jObj.putOpt(FINAL_PRICE, final_price);
		} catch(JSONException e) {
			if(WarpConstants.DEBUG) {
				e.printStackTrace();
			}
		}

		return jObj;
	}

	@Override
	public String toString() {
		String jsonString = null;
		// toJSONObject never returns null, so this check always passes, and the object is built a
		// second time for its compact text.
		if(toJSONObject() != null) {
			jsonString = toJSONObject().toString();
		}

		return jsonString;
	}

	public String toHumanReadableString() {
		String humanReadableString = null;
		try {
			// Indents nested levels by two spaces; on failure it logs a warning and returns null.
			humanReadableString = toJSONObject().toString(2);
		} catch (JSONException e) {
			WarpUtils.warn("Failed converting Couponset JSON object to String", e);
		}

		return humanReadableString;
	}

	public String getUuid() {
		return uuid;
	}

	public String getImgPreview() { return img_preview; }

	public String getExpiration() { return expiration; }

	public String getName() { return name; }

    public String getDescription() { return description; }

	public String getShortDescription() { return short_description; }

	public String getDiscount() { return discount; }

	public String getTerms() { return terms; }

	public String getMerchantUuid() { return merchantUuid; }

	public String getInnerText() { return innerText; }

	/**
	 * Returns an empty string when the key was missing or JSON null.
	 */
	public String getDiscount_type() {return discount_type; }

	/**
	 * Returns 0 when the key was missing or JSON null.
	 */
	public double getFinal_price() {return final_price; }

	@Override
	public int describeContents() {
		// Zero means the Parcel carries no file descriptors.
		return 0;
	}

	/**
	 * Android looks up this static field by name to rebuild instances, delegating to the Parcel
	 * constructor; newArray returns an array of nulls.
	 */
	public static final Parcelable.Creator<Couponset> CREATOR = new Parcelable.Creator<Couponset>() {
		@Override
		public Couponset createFromParcel(Parcel source) {
			return new Couponset(source);
		}

		@Override
		public Couponset[] newArray(int size) {
			return new Couponset[size];
		}
	};
}

/*
 * Builds a held coupon from one reply object. The code, couponset uuid, status and expiration come
 * from the JSON, and the expiration is also parsed into a Date once, in the constructor. The other
 * fields start empty or zero and get their values later through their setters.
 */
package ly.warp.sdk.io.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONObject;

/**
 * A coupon the user holds. The description, image, name, merchant, inner text, discount type and
 * final price are not in the reply: they are copied in from the coupon's couponset.
 */
public class Coupon {

	private static final String COUPON = "coupon";
	private static final String COUPONSET_UUID = "couponset_uuid";
	private static final String STATUS = "status";
	private static final String EXPIRATION = "expiration";
	/**
	 * Paired with Locale.US so digits and separators parse the same whatever the device's locale.
	 */
	private static final String EXPIRATION_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private String coupon = "";
	private String couponsetUuid = "";
	private int status = 0;
	private String expiration = "";
	/**
	 * Stays null when the JSON is null or the expiration does not parse.
	 */
	private Date expirationDate = null;
	private String description = "";
	private String image = "";
	private String name = "";
	private String merchantUuid = "";
	private String innerText = "";
	private String discount_type = "";
	private double final_price = 0;

	public Coupon(JSONObject json) {
		if (json != null) {
			coupon = json.optString(COUPON);
			couponsetUuid = json.optString(COUPONSET_UUID);
			status = json.optInt(STATUS);
			expiration = json.optString(EXPIRATION);
			try {
				// A new formatter per coupon means none is shared between threads. parse reads
				// from the start of the text and, being lenient by default, rolls out-of-range
				// fields over. A missing expiration gives an empty string, which throws, is
				// logged, and leaves the date null.
				expirationDate = new SimpleDateFormat(EXPIRATION_FORMAT, Locale.US).parse(expiration);
			} catch (ParseException e) {
				WarpUtils.warn("Failed parsing the expiration of coupon " + coupon, e);
			}
		}
	}

	public String getCoupon() { return coupon; }

	public String getCouponsetUuid() { return couponsetUuid; }

	public int getStatus() { return status; }

	public String getExpiration() { return expiration; }

	/**
	 * The expiration read as yyyy-MM-dd HH:mm:ss in the device's time zone, or null when it could
	 * not be read.
	 */
	public Date getExpirationDate() { return expirationDate; }

	/**
	 * The fields from here down are filled only by these setters; until then they read as empty
	 * strings or 0.
	 */
	public String getDescription() { return description; }

	public void setDescription(String description) { this.description = description; }

	public String getImage() { return image; }

	public void setImage(String image) { this.image = image; }

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public String getMerchantUuid() { return merchantUuid; }

	public void setMerchantUuid(String merchantUuid) { this.merchantUuid = merchantUuid; }

	public String getInnerText() { return innerText; }

	public void setInnerText(String innerText) { this.innerText = innerText; }

	public String getDiscount_type() { return discount_type; }

	public void setDiscount_type(String discount_type) { this.discount_type = discount_type; }

	/**
	 * Stays 0 until setFinal_price is called, which looks the same as a real price of zero.
	 */
	public double getFinal_price() { return final_price; }

	public void setFinal_price(double final_price) { this.final_price = final_price; }
}

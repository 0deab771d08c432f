package ly.warp.sdk.io.models;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A list of {@link Coupon}, built from the "result" array of a reply.
 */
public class CouponList extends ArrayList<Coupon> {

	public CouponList() {
	}

	public CouponList(JSONArray array) {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				add(new Coupon(array.optJSONObject(i)));
			}
		}
	}
}

package ly.warp.sdk.io.models;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A list of {@link Couponset}, built from the "result" array of a reply.
 */
public class CouponsetsList extends ArrayList<Couponset> {

	public CouponsetsList(JSONArray array) {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				add(new Couponset(array.optJSONObject(i)));
			}
		}
	}
}

package ly.warp.sdk.io.models;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A list of {@link Merchant}, built from the "result" array of a reply.
 */
public class MerchantList extends ArrayList<Merchant> {

	public MerchantList(JSONArray array) {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				add(new Merchant(array.optJSONObject(i)));
			}
		}
	}
}

package ly.warp.sdk.io.models;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A list of {@link MerchantCategory}, built from the "result" array of a reply.
 */
public class MerchantCategoriesList extends ArrayList<MerchantCategory> {

	public MerchantCategoriesList(JSONArray array) {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				add(new MerchantCategory(array.optJSONObject(i)));
			}
		}
	}
}

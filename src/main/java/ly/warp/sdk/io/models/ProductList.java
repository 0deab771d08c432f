package ly.warp.sdk.io.models;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A list of {@link Product}, built from the "result" array of a reply.
 */
public class ProductList extends ArrayList<Product> {

	public ProductList(JSONArray array) {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				add(new Product(array.optJSONObject(i)));
			}
		}
	}
}

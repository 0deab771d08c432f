package ly.warp.sdk.io.models;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A list of {@link Address}, built from the "result" array of a reply.
 */
public class AddressList extends ArrayList<Address> {

	public AddressList(JSONArray array) {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				add(new Address(array.optJSONObject(i)));
			}
		}
	}
}

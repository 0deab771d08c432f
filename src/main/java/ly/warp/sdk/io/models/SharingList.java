package ly.warp.sdk.io.models;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A list of {@link Sharing}, built from the "result" array of a reply.
 */
public class SharingList extends ArrayList<Sharing> {

	public SharingList(JSONArray array) {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				add(new Sharing(array.optJSONObject(i)));
			}
		}
	}
}

package ly.warp.sdk.io.models;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A list of {@link Content}, built from the "result" array of a reply.
 */
public class ContentList extends ArrayList<Content> {

	public ContentList(JSONArray array) {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				add(new Content(array.optJSONObject(i)));
			}
		}
	}
}

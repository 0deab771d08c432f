package ly.warp.sdk.io.models;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A list of {@link Tag}, built from the "result" array of a reply.
 */
public class TagsList extends ArrayList<Tag> {

	public TagsList(JSONArray array) {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				add(new Tag(array.optJSONObject(i)));
			}
		}
	}
}

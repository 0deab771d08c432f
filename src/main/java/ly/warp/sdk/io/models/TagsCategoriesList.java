package ly.warp.sdk.io.models;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A list of {@link TagsCategory}, built from the "result" array of a reply.
 */
public class TagsCategoriesList extends ArrayList<TagsCategory> {

	public TagsCategoriesList(JSONArray array) {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				add(new TagsCategory(array.optJSONObject(i)));
			}
		}
	}
}

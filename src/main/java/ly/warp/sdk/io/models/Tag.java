/*
 * Holds one tag read from a reply object: its own uuid and name, plus categoryUuid, which can be
 * compared with TagsCategory.getUuid() to group tags. Each field defaults to "" for a null object
 * or a missing key.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

/**
 * A tag, belonging to a tags category.
 */
public class Tag {

	private static final String UUID = "uuid";
	private static final String NAME = "name";
	private static final String CATEGORY_UUID = "category_uuid";

	private String uuid = "";
	private String name = "";
	private String categoryUuid = "";

	public Tag(JSONObject json) {
		if (json != null) {
			uuid = json.optString(UUID);
			name = json.optString(NAME);
			categoryUuid = json.optString(CATEGORY_UUID);
		}
	}

	public String getUuid() { return uuid; }

	public String getName() { return name; }

	public String getCategoryUuid() { return categoryUuid; }
}

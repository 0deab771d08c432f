/*
 * Holds one merchant read from a reply object: its id, name, description and preview image, all as
 * text. Each field starts as "", so a null object or a missing key leaves "" rather than null.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

/**
 * A merchant (shop).
 */
public class Merchant {

	private static final String UUID = "uuid";
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
	private static final String IMG_PREVIEW = "img_preview";

	private String uuid = "";
	private String name = "";
	private String description = "";
	private String imgPreview = "";

	/**
	 * optString turns a non-string value into text, so a numeric uuid such as 17 is kept as "17".
	 */
	public Merchant(JSONObject json) {
		if (json != null) {
			uuid = json.optString(UUID);
			name = json.optString(NAME);
			description = json.optString(DESCRIPTION);
			imgPreview = json.optString(IMG_PREVIEW);
		}
	}

	public String getUuid() { return uuid; }

	public String getName() { return name; }

	public String getDescription() { return description; }

	public String getImgPreview() { return imgPreview; }
}

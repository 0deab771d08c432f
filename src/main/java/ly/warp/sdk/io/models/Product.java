/*
 * Holds one redeemable product read from a reply object: its id, name, description, preview image
 * and point cost, all as text. Every field defaults to "", so a null object gives a product whose
 * getters all return "".
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

/**
 * A product that can be redeemed.
 */
public class Product {

	private static final String UUID = "uuid";
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
	private static final String IMG_PREVIEW = "img_preview";
	private static final String POINTS = "points";

	private String uuid = "";
	private String name = "";
	private String description = "";
	private String imgPreview = "";
	/**
	 * A numeric cost such as 300 arrives here as "300" through optString.
	 */
	private String points = "";

	public Product(JSONObject json) {
		if (json != null) {
			uuid = json.optString(UUID);
			name = json.optString(NAME);
			description = json.optString(DESCRIPTION);
			imgPreview = json.optString(IMG_PREVIEW);
			points = json.optString(POINTS);
		}
	}

	public String getUuid() { return uuid; }

	public String getName() { return name; }

	public String getDescription() { return description; }

	public String getImgPreview() { return imgPreview; }

	public String getPoints() { return points; }
}

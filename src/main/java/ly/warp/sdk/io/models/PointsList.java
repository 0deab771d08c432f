package ly.warp.sdk.io.models;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A list of {@link Point}, built from the "result" array of a reply.
 */
public class PointsList extends ArrayList<Point> {

	public PointsList(JSONArray array) {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				add(new Point(array.optJSONObject(i)));
			}
		}
	}
}

/*
 * Holds one point-history entry read from a reply object, keeping date, points and cause as text,
 * with "" for a null object or a missing key.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

/**
 * An entry of the user's point history.
 */
public class Point {

	private static final String DATE = "date";
	private static final String POINTS = "points";
	private static final String POINTS_CAUSE = "points_cause";

	private String date = "";
	/**
	 * Kept as a string: optString turns a number such as 50 into "50", so a caller must parse it
	 * before doing arithmetic.
	 */
	private String points = "";
	private String pointsCause = "";

	public Point(JSONObject json) {
		if (json != null) {
			date = json.optString(DATE);
			points = json.optString(POINTS);
			pointsCause = json.optString(POINTS_CAUSE);
		}
	}

	public String getDate() { return date; }

	public String getPoints() { return points; }

	public String getPointsCause() { return pointsCause; }
}

/*
 * Holds the step count and the step goal read from a reply object.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

/**
 * The user's step count and step goal.
 */
public class PacingDetails {

	private static final String STEPS = "steps";
	private static final String GOAL = "goal";

	private int steps = 0;
	private int goal = 0;

	public PacingDetails() {
	}

	/**
	 * optInt gives 0 for a missing or non-numeric value, and a null object leaves both at 0, the
	 * same as the empty constructor.
	 */
	public PacingDetails(JSONObject json) {
		if (json != null) {
			steps = json.optInt(STEPS);
			goal = json.optInt(GOAL);
		}
	}

	public int getSteps() { return steps; }

	public int getGoal() { return goal; }
}

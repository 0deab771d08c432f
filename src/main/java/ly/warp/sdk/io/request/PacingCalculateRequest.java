/*
 * Builds the "save_pacing" action body, which carries a step count.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the steps counted through "context".
 */
public class PacingCalculateRequest {

    /**
     * An int that defaults to 0, so an unset count is sent as "steps": 0. put stores it as a JSON
     * number, not as text.
     */
    private int steps;

    public PacingCalculateRequest setSteps(int steps) {
        this.steps = steps;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "save_pacing");
            json.put("steps", steps);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] PacingCalculateRequest body", e);
        }
        return json;
    }
}

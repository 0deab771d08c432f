/*
 * Builds a fixed one-field body naming the point history action, plus a signature derived from it.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks "context" for the point history.
 */
public class WarplyPointHistoryRequest {

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "get_point_history");
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyPointHistoryRequest body", e);
        }
        return json;
    }

    /**
     * Every instance serializes to the same text, so every instance returns the same hash.
     */
    public int getSignature() {
        return toJson().toString().hashCode();
    }
}

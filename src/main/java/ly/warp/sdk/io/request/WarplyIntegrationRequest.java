/*
 * Builds the one-field JSON body that names the integration action; every toJson call returns a
 * new object, and a JSONException is only logged, never thrown.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks "context" for the consumer's integration state.
 */
public class WarplyIntegrationRequest {

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "integration");
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyIntegrationRequest body", e);
        }
        return json;
    }
}

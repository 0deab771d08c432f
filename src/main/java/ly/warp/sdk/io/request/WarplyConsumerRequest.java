/*
 * Builds the fixed "get_consumer" action body, which takes no other field; each toJson call
 * returns a new object with the same content.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks "context" for the consumer profile.
 */
public class WarplyConsumerRequest {

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "get_consumer");
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyConsumerRequest body", e);
        }
        return json;
    }
}

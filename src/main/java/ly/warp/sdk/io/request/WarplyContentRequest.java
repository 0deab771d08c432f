/*
 * Builds the fixed "get_content" action body, which has no other field.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the "content" microapp for the content items.
 */
public class WarplyContentRequest {

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "get_content");
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyContentRequest body", e);
        }
        return json;
    }

    /**
     * Hash of that fixed text, so every instance returns the same signature.
     */
    public int getSignature() {
        return toJson().toString().hashCode();
    }
}

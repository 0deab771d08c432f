/*
 * Builds a fixed one-field body naming the tags action, plus a signature derived from it.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the "tags" microapp for the tags.
 */
public class WarplyTagsRequest {

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "get_tags");
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyTagsRequest body", e);
        }
        return json;
    }

    /**
     * Every instance returns the same hash, since the body never changes.
     */
    public int getSignature() {
        return toJson().toString().hashCode();
    }
}

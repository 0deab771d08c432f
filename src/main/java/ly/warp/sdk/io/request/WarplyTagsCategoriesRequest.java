/*
 * Builds a fixed one-field body naming the tag categories action, plus a signature derived from
 * it.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the "tags" microapp for the tag categories.
 */
public class WarplyTagsCategoriesRequest {

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "get_tags_categories");
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyTagsCategoriesRequest body", e);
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

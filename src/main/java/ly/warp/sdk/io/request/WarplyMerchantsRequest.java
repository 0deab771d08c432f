/*
 * Builds the merchants body from a fixed action and one boolean flag, and derives a signature from
 * the finished text.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the "shops" microapp for the merchants, optionally in every language.
 */
public class WarplyMerchantsRequest {

    /**
     * Starts false and is always written, so the key is present even when the setter is never
     * called.
     */
    private boolean multilingual;

    public WarplyMerchantsRequest setIsMultilingual(boolean multilingual) {
        this.multilingual = multilingual;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "get_merchants");
            json.put("multilingual", multilingual);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyMerchantsRequest body", e);
        }
        return json;
    }

    /**
     * The flag is part of the hashed text, so the two flag values hash different strings.
     */
    public int getSignature() {
        return toJson().toString().hashCode();
    }
}

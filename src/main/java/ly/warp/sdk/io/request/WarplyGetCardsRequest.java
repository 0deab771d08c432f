/*
 * Builds the fixed "get_cards" action body, which has no other field.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the "cards" microapp for the consumer's cards.
 */
public class WarplyGetCardsRequest {

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "get_cards");
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyGetCardsRequest body", e);
        }
        return json;
    }

    /**
     * Hash of that fixed text, so every instance gives the same signature.
     */
    public int getSignature() {
        return toJson().toString().hashCode();
    }
}

/*
 * Builds a fixed one-field body naming the merchant categories action, plus a signature derived
 * from that body.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the "shops" microapp for the merchant categories.
 */
public class WarplyMerchantCategoriesRequest {

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "get_merchant_categories");
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyMerchantCategoriesRequest body", e);
        }
        return json;
    }

    /**
     * Hashes the serialized body; the body never varies, so every instance returns the same
     * number.
     */
    public int getSignature() {
        return toJson().toString().hashCode();
    }
}

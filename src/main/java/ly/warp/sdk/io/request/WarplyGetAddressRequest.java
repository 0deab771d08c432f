/*
 * Builds the fixed "get_addresses" action body, which has no other field.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks "context" for the consumer's addresses.
 */
public class WarplyGetAddressRequest {

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "get_addresses");
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyGetAddressRequest body", e);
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

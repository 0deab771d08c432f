/*
 * Builds the fixed "get_pacing" action body, which has no other field.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks "context" for the pacing details.
 */
public class PacingDetailsRequest {

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "get_pacing");
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] PacingDetailsRequest body", e);
        }
        return json;
    }

    /**
     * Hash of the body's text. Since the class has no settable fields, every instance gives the
     * same value.
     */
    public int getSignature() {
        return toJson().toString().hashCode();
    }
}

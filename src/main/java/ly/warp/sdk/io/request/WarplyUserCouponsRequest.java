/*
 * Builds a fixed one-field body naming the user coupons action, plus a signature derived from it.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the "coupon" microapp for the consumer's coupons.
 */
public class WarplyUserCouponsRequest {

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "user_coupons");
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyUserCouponsRequest body", e);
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

/*
 * Pairs the validate action with one coupon code in a two-field body.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Validates a coupon through the "coupon" microapp.
 */
public class WarplyValidateCouponRequest {

    /**
     * Starts empty and is sent as given; nothing here checks the code before it goes out.
     */
    private String coupon = "";

    public WarplyValidateCouponRequest setCoupon(String coupon) {
        this.coupon = coupon;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "validate_coupon");
            json.put("coupon", coupon);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyValidateCouponRequest body", e);
        }
        return json;
    }
}

/*
 * Turns one couponset UUID into a two-field body: the redeem action and the UUID.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Redeems a coupon of a couponset through the "coupon" microapp.
 */
public class WarplyRedeemCouponRequest {

    /**
     * Starts empty, so a request without setCouponsetUuid still sends the key with an empty value;
     * the setter stores whatever it is given without checking.
     */
    private String couponsetUuid = "";

    public WarplyRedeemCouponRequest setCouponsetUuid(String couponsetUuid) {
        this.couponsetUuid = couponsetUuid;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "redeem_coupon");
            json.put("couponset_uuid", couponsetUuid);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyRedeemCouponRequest body", e);
        }
        return json;
    }
}

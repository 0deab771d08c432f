/*
 * Builds the "coupon_sharing" action body that shares a coupon with a phone number. Callers chain
 * the setters and then call toJson, which reads the fields at that moment.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares a coupon with another number through "context".
 */
public class CosmoteCouponSharingRequest {

    private String coupon = "";
    private String msisdn = "";

    public CosmoteCouponSharingRequest setCoupon(String coupon) {
        this.coupon = coupon;
        return this;
    }

    public CosmoteCouponSharingRequest setMsisdn(String msisdn) {
        this.msisdn = msisdn;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "coupon_sharing");
            json.put("coupon", coupon);
            json.put("msisdn", msisdn);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] CosmoteCouponSharingRequest body", e);
        }
        return json;
    }
}

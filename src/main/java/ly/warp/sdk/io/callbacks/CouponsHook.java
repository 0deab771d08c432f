package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.CouponList;

import org.json.JSONObject;

/**
 * Gives the receiver the CouponList built from the reply's "result" array.
 */
public class CouponsHook extends ModelHook<CouponList> {

    public CouponsHook(CallbackReceiver<CouponList> listener, int requestSignature) {
        super(listener, requestSignature);
    }

    @Override
    protected CouponList build(JSONObject reply) {
        return new CouponList(reply.optJSONArray("result"));
    }
}

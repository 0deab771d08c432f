package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.CouponsetsList;

import org.json.JSONObject;

/**
 * Gives the receiver the CouponsetsList built from the reply's "result" array.
 */
public class CouponsetsHook extends ModelHook<CouponsetsList> {

    public CouponsetsHook(CallbackReceiver<CouponsetsList> listener, int requestSignature) {
        super(listener, requestSignature);
    }

    @Override
    protected CouponsetsList build(JSONObject reply) {
        return new CouponsetsList(reply.optJSONArray("result"));
    }
}

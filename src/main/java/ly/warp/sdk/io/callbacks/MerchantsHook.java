package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.MerchantList;

import org.json.JSONObject;

/**
 * Gives the receiver the MerchantList built from the reply's "result" array.
 */
public class MerchantsHook extends ModelHook<MerchantList> {

    public MerchantsHook(CallbackReceiver<MerchantList> listener, int requestSignature) {
        super(listener, requestSignature);
    }

    @Override
    protected MerchantList build(JSONObject reply) {
        return new MerchantList(reply.optJSONArray("result"));
    }
}

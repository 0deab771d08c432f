/*
 * Builds a MerchantCategoriesList once ModelHook has seen status 1. Other statuses and transport
 * failures reach the receiver's onFailure instead.
 */
package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.MerchantCategoriesList;

import org.json.JSONObject;

/**
 * Gives the receiver the MerchantCategoriesList built from the reply's "result" array.
 */
public class MerchantCategoriesHook extends ModelHook<MerchantCategoriesList> {

    public MerchantCategoriesHook(CallbackReceiver<MerchantCategoriesList> listener, int requestSignature) {
        super(listener, requestSignature);
    }

    @Override
    protected MerchantCategoriesList build(JSONObject reply) {
        // optJSONArray gives null when "result" is missing or not an array, and that null is
        // passed on to the constructor as is.
        return new MerchantCategoriesList(reply.optJSONArray("result"));
    }
}

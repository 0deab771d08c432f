package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.ProductList;

import org.json.JSONObject;

/**
 * Gives the receiver the ProductList built from the reply's "result" array.
 */
public class ProductsHook extends ModelHook<ProductList> {

    public ProductsHook(CallbackReceiver<ProductList> listener, int requestSignature) {
        super(listener, requestSignature);
    }

    @Override
    protected ProductList build(JSONObject reply) {
        return new ProductList(reply.optJSONArray("result"));
    }
}

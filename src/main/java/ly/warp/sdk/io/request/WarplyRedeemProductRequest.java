/*
 * Turns one product UUID into a two-field body: the redeem action and the UUID.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Redeems a product through the "transactions" microapp.
 */
public class WarplyRedeemProductRequest {

    /**
     * Starts empty and is stored unchecked; the test finds this key nested under a transactions
     * object in the sent body, so that wrapping is done by the caller.
     */
    private String productUuid = "";

    public WarplyRedeemProductRequest setProductUuid(String productUuid) {
        this.productUuid = productUuid;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "redeem_product");
            json.put("product_uuid", productUuid);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyRedeemProductRequest body", e);
        }
        return json;
    }
}

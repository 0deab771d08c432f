/*
 * Builds the "submit_order" action body, which names a product and a delivery address by uuid. The
 * setters return the same instance for chaining, and toJson reads both fields when called.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits an order of a product to an address through "context".
 */
public class CosmoteSubmitOrderRequest {

    private String productUuid = "";
    /**
     * Left at "" when setAddressUuid is never called, and sent that way.
     */
    private String addressUuid = "";

    public CosmoteSubmitOrderRequest setProductUuid(String productUuid) {
        this.productUuid = productUuid;
        return this;
    }

    public CosmoteSubmitOrderRequest setAddressUuid(String addressUuid) {
        this.addressUuid = addressUuid;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "submit_order");
            json.put("product_uuid", productUuid);
            json.put("address_uuid", addressUuid);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] CosmoteSubmitOrderRequest body", e);
        }
        return json;
    }
}

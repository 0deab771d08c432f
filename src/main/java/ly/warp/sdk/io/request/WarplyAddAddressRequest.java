/*
 * Builds the "add_address" action body from a street address, a city and a postal code. The
 * setters chain, each field defaults to "", and toJson reads the current values.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds an address through "context".
 */
public class WarplyAddAddressRequest {

    private String address = "";
    private String city = "";
    /**
     * Sent under the snake_case key "postal_code", not under the field's name.
     */
    private String postalCode = "";

    public WarplyAddAddressRequest setAddress(String address) {
        this.address = address;
        return this;
    }

    public WarplyAddAddressRequest setCity(String city) {
        this.city = city;
        return this;
    }

    public WarplyAddAddressRequest setPostalCode(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }

    /**
     * A null passed to a setter makes put drop that key, so the body then lacks the key instead of
     * carrying null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "add_address");
            json.put("address", address);
            json.put("city", city);
            json.put("postal_code", postalCode);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyAddAddressRequest body", e);
        }
        return json;
    }
}

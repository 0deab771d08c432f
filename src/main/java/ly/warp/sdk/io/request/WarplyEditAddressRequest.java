/*
 * Builds the "edit_address" action body: the uuid picks the address, and address, city and postal
 * code carry the new values. The setters chain on one instance, and toJson reads all four fields
 * when called.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits an address through "context".
 */
public class WarplyEditAddressRequest {

    private String uuid = "";
    private String address = "";
    private String city = "";
    private String postalCode = "";

    public WarplyEditAddressRequest setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public WarplyEditAddressRequest setAddress(String address) {
        this.address = address;
        return this;
    }

    public WarplyEditAddressRequest setCity(String city) {
        this.city = city;
        return this;
    }

    public WarplyEditAddressRequest setPostalCode(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Each key is put on every call, so a field left unset goes out as "" instead of being
        // left out. A null set through a setter is dropped by put instead.
        try {
            json.put("action", "edit_address");
            json.put("uuid", uuid);
            json.put("address", address);
            json.put("city", city);
            json.put("postal_code", postalCode);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyEditAddressRequest body", e);
        }
        return json;
    }
}

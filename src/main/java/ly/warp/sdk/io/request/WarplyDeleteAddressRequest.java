/*
 * Builds the "delete_address" action body, which names the address by uuid; the uuid defaults to
 * "" and is sent as it is.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes an address through "context".
 */
public class WarplyDeleteAddressRequest {

    /**
     * Uses the same key name, "uuid", that WarplyEditAddressRequest uses to name the address it
     * edits.
     */
    private String uuid = "";

    public WarplyDeleteAddressRequest setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "delete_address");
            json.put("uuid", uuid);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyDeleteAddressRequest body", e);
        }
        return json;
    }
}

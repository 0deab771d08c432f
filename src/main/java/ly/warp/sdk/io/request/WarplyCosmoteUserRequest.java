/*
 * Builds a one-field body that holds a guid and has no "action" key; a guid that was never set is
 * sent as "".
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "cosuser" endpoint.
 */
public class WarplyCosmoteUserRequest {

    private String guid = "";

    public WarplyCosmoteUserRequest setGuid(String guid) {
        this.guid = guid;
        return this;
    }

    /**
     * A null guid makes put remove the key, which leaves an empty body.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("guid", guid);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyCosmoteUserRequest body", e);
        }
        return json;
    }
}

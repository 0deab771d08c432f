/*
 * Builds the "delete_card" action body, which names the card by uuid; a uuid that was never set is
 * sent as "".
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes a card through the "cards" microapp.
 */
public class WarplyDeleteCardRequest {

    private String uuid = "";

    public WarplyDeleteCardRequest setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    /**
     * A new object is built on each call, so the body holds the uuid set at that moment.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "delete_card");
            json.put("uuid", uuid);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyDeleteCardRequest body", e);
        }
        return json;
    }
}

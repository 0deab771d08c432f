/*
 * Builds a body with a single "id" field and no "action" key.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "password_reset" endpoint that asks for a reset.
 */
public class WarplyForgotPasswordRequest {

    /**
     * Sent as given, with "" when setId is never called; the class does no check on what the id
     * holds.
     */
    private String id = "";

    public WarplyForgotPasswordRequest setId(String id) {
        this.id = id;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyForgotPasswordRequest body", e);
        }
        return json;
    }
}

/*
 * Pairs a reset token with the new password in a two-field body; both start as empty strings, so
 * whichever setter is skipped still sends its key empty.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "password_reset" endpoint that sets the new password.
 */
public class WarplyResetPasswordRequest {

    /**
     * Both fields are plain strings passed through to the body without trimming or validation.
     */
    private String token = "";
    private String password = "";

    public WarplyResetPasswordRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public WarplyResetPasswordRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            json.put("password", password);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyResetPasswordRequest body", e);
        }
        return json;
    }
}

/*
 * Builds the password-change body from the old and the new password; unlike the action bodies, it
 * has no "action" key.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "change_password" endpoint.
 */
public class WarplyChangePasswordRequest {

    private String oldPassword = "";
    private String newPassword = "";

    public WarplyChangePasswordRequest setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
        return this;
    }

    public WarplyChangePasswordRequest setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }

    /**
     * Both values are sent as given, with "" when a setter was never called. A null passed to a
     * setter makes put drop that key.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("old_password", oldPassword);
            json.put("new_password", newPassword);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyChangePasswordRequest body", e);
        }
        return json;
    }
}

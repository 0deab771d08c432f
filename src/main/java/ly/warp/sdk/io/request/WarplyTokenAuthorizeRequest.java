/*
 * Turns the reply of the authorize step into the authorization-code grant body, copying three of
 * its fields and adding the register flag.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "token" endpoint that trades the authorization code for tokens.
 */
public class WarplyTokenAuthorizeRequest {

    /**
     * Starts as an empty object, so without setAuthorizeData the code and both client fields are
     * sent as empty strings.
     */
    private JSONObject authorizeData = new JSONObject();
    private boolean isRegister;

    public WarplyTokenAuthorizeRequest setAuthorizeData(JSONObject authorizeData) {
        this.authorizeData = authorizeData;
        return this;
    }

    public WarplyTokenAuthorizeRequest setIsRegister(boolean isRegister) {
        this.isRegister = isRegister;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("grant_type", "authorization_code");
            // optString with a default turns a missing key into an empty string instead of
            // failing, so a reply without a code still yields a complete body.
            json.put("code", authorizeData.optString("code", ""));
            json.put("client_id", authorizeData.optString("client_id", ""));
            json.put("client_secret", authorizeData.optString("client_secret", ""));
            json.put("is_register", isRegister);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyTokenAuthorizeRequest body", e);
        }
        return json;
    }
}

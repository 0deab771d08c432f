/*
 * Collects a login id and password through chained setters and turns them into a two-field JSON
 * body. Both fields start as empty strings, so a request built without the setters still sends
 * both keys, as the test's failing-login runs do.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "login" endpoint, the first step of the login chain.
 */
public class WarplyLoginRequest {

    private String id = "";
    private String password = "";

    public WarplyLoginRequest setId(String id) {
        this.id = id;
        return this;
    }

    public WarplyLoginRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("password", password);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyLoginRequest body", e);
        }
        return json;
    }
}

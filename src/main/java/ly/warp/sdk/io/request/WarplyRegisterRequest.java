/*
 * Collects an id, password and autologin flag through chained setters; only the id and password
 * reach the JSON body.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "register" endpoint. With autologin the registration goes on through the login chain.
 */
public class WarplyRegisterRequest {

    private String id = "";
    private String password = "";
    /**
     * Never serialized; getAutologin exposes it so the caller can decide whether to go on into the
     * login chain, which the test checks by expecting the authorize and token calls only when it
     * is true.
     */
    private boolean autologin;

    public WarplyRegisterRequest setId(String id) {
        this.id = id;
        return this;
    }

    public WarplyRegisterRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public WarplyRegisterRequest setAutologin(boolean autologin) {
        this.autologin = autologin;
        return this;
    }

    public boolean getAutologin() {
        return autologin;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("password", password);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyRegisterRequest body", e);
        }
        return json;
    }
}

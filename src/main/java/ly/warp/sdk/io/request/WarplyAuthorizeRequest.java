/*
 * Builds the authorize body by copying every key of initialData and then adding the client id from
 * authorizeData, a fixed "code" response type and the register flag. Callers set both JSON objects
 * before calling toJson.
 */
package ly.warp.sdk.io.request;

import java.util.Iterator;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "web_authorize" endpoint: the login or register body, plus the client id from that
 * endpoint's reply.
 */
public class WarplyAuthorizeRequest {

    /**
     * Kept by reference and must not be null, because toJson iterates its keys.
     */
    private JSONObject initialData = new JSONObject();
    private JSONObject authorizeData = new JSONObject();
    private boolean isRegister;

    public WarplyAuthorizeRequest setInitialData(JSONObject initialData) {
        this.initialData = initialData;
        return this;
    }

    public WarplyAuthorizeRequest setAuthorizeData(JSONObject authorizeData) {
        this.authorizeData = authorizeData;
        return this;
    }

    public WarplyAuthorizeRequest setIsRegister(boolean isRegister) {
        this.isRegister = isRegister;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            Iterator<String> keys = initialData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                json.put(key, initialData.get(key));
            }
            // These three puts come after the copy, so they replace any keys of the same name from
            // initialData. For example, initialData {"client_id":"a"} with an authorizeData that
            // has no client_id gives "client_id": "".
            json.put("client_id", authorizeData.optString("client_id", ""));
            json.put("response_type", "code");
            json.put("is_register", isRegister);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyAuthorizeRequest body", e);
        }
        return json;
    }
}

/*
 * Builds the refresh-token grant entirely from values the SDK database holds, taking nothing from
 * the caller.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.Warply;
import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "token" endpoint that trades the stored refresh token for new tokens.
 */
public class WarplyRefreshTokenRequest {

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // The database is read inside toJson, so the body carries the tokens stored at the moment
        // of serialization, not those present when the request object was made.
        WarplyDBHelper db = WarplyDBHelper.getInstance(Warply.getWarplyContext());
        try {
            json.put("grant_type", "refresh_token");
            json.put("refresh_token", db.getRefreshToken());
            json.put("client_id", db.getClientId());
            json.put("client_secret", db.getClientSecret());
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyRefreshTokenRequest body", e);
        }
        return json;
    }
}

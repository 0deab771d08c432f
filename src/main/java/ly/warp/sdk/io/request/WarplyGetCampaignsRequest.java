/*
 * Builds the "get_campaigns" action body with a language; a language that was never set is sent as
 * "".
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the "campaigns" microapp for the campaigns.
 */
public class WarplyGetCampaignsRequest {

    private String language = "";

    public WarplyGetCampaignsRequest setLanguage(String language) {
        this.language = language;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "get_campaigns");
            json.put("language", language);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyGetCampaignsRequest body", e);
        }
        return json;
    }

    /**
     * Hash of the body's text, so requests for the same language share a signature, and a changed
     * language almost surely gives a different one.
     */
    public int getSignature() {
        return toJson().toString().hashCode();
    }
}

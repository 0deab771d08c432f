/*
 * Wraps a single msisdn into the one-field body of the generate endpoint; an unset msisdn goes out
 * as an empty string.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "generate" endpoint.
 */
public class WarplyRequestOTPRequest {

    private String msisdn = "";

    /**
     * Stores the value as given; no format check happens here.
     */
    public WarplyRequestOTPRequest setMsisdn(String msisdn) {
        this.msisdn = msisdn;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("msisdn", msisdn);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyRequestOTPRequest body", e);
        }
        return json;
    }
}

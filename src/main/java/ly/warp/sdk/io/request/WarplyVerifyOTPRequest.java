/*
 * Pairs an msisdn with a one-time code in the two-field body of the validate endpoint.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "validate" endpoint.
 */
public class WarplyVerifyOTPRequest {

    /**
     * Both fields start empty, so a body built with only setOtp, as in the test, still carries an
     * empty msisdn key.
     */
    private String msisdn = "";
    private String otp = "";

    public WarplyVerifyOTPRequest setMsisdn(String msisdn) {
        this.msisdn = msisdn;
        return this;
    }

    public WarplyVerifyOTPRequest setOtp(String otp) {
        this.otp = otp;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("msisdn", msisdn);
            json.put("otp", otp);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyVerifyOTPRequest body", e);
        }
        return json;
    }
}

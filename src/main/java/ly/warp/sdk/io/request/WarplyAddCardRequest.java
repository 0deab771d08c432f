/*
 * Builds the "add_card" action body from a card number, a holder and an expiration date, all kept
 * as text. The setters chain, and toJson reads the current values.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a card through the "cards" microapp.
 */
public class WarplyAddCardRequest {

    private String number = "";
    private String holder = "";
    /**
     * Passed through as given; this class does no check on its format.
     */
    private String expiration = "";

    public WarplyAddCardRequest setNumber(String number) {
        this.number = number;
        return this;
    }

    public WarplyAddCardRequest setHolder(String holder) {
        this.holder = holder;
        return this;
    }

    public WarplyAddCardRequest setExpiration(String expiration) {
        this.expiration = expiration;
        return this;
    }

    /**
     * Each call builds a new object, so the body holds the field values at the time of the call.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "add_card");
            json.put("number", number);
            json.put("holder", holder);
            json.put("expiration", expiration);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyAddCardRequest body", e);
        }
        return json;
    }
}

/*
 * Pairs a guid and a ticket into the two-field verify body; the test compares the exact text, so
 * adding keys or reordering the puts would break it.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "verify" endpoint.
 */
public class WarplyVerifyTicketRequest {

    /**
     * Both start empty; the setters store values unchecked.
     */
    private String guid = "";
    private String ticket = "";

    public WarplyVerifyTicketRequest setGuid(String guid) {
        this.guid = guid;
        return this;
    }

    public WarplyVerifyTicketRequest setTicket(String ticket) {
        this.ticket = ticket;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("guid", guid);
            json.put("ticket", ticket);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyVerifyTicketRequest body", e);
        }
        return json;
    }
}

/*
 * Builds the "sharing" action body that asks for one sharing by id; an id that was never set is
 * sent as "".
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks "context" for a sharing.
 */
public class CosmoteSharingRequest {

    private String sharingId = "";

    public CosmoteSharingRequest setSharingId(String sharingId) {
        this.sharingId = sharingId;
        return this;
    }

    /**
     * A new object is built on each call, so a later setter call changes the next body but not one
     * already returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "sharing");
            json.put("sharing_id", sharingId);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] CosmoteSharingRequest body", e);
        }
        return json;
    }
}

/*
 * Builds the "retrieve_sharing" action body that answers a pending sharing: sharing_id names the
 * sharing and accept tells whether it is taken or turned down.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accepts or rejects a sharing through "context".
 */
public class CosmoteRetrieveSharingRequest {

    private String sharingId = "";
    /**
     * Defaults to false, so a request built without setAccept sends "accept": false.
     */
    private boolean accept;

    public CosmoteRetrieveSharingRequest setSharingId(String sharingId) {
        this.sharingId = sharingId;
        return this;
    }

    public CosmoteRetrieveSharingRequest setAccept(boolean accept) {
        this.accept = accept;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "retrieve_sharing");
            json.put("sharing_id", sharingId);
            json.put("accept", accept);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] CosmoteRetrieveSharingRequest body", e);
        }
        return json;
    }
}

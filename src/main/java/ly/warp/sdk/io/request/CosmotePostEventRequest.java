/*
 * Builds the "post_event" action body, which carries an event name and any JSON payload. The
 * setters chain, and toJson reads the current values.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts an event with its data through "context".
 */
public class CosmotePostEventRequest {

    private String eventName = "";
    private JSONObject data = new JSONObject();

    public CosmotePostEventRequest setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public CosmotePostEventRequest setData(JSONObject data) {
        // Stored by reference, so changes made to the object after this call and before toJson
        // still reach the body. A null here drops the "data" key, because put with a null value
        // removes the key.
        this.data = data;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "post_event");
            json.put("event_name", eventName);
            json.put("data", data);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] CosmotePostEventRequest body", e);
        }
        return json;
    }
}

/*
 * Builds the "edit_consumer" action body from a name, a surname and an email; the setters chain
 * and return the same instance.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the consumer profile through "context".
 */
public class WarplyEditConsumerRequest {

    private String name = "";
    private String surname = "";
    private String email = "";

    public WarplyEditConsumerRequest setName(String name) {
        this.name = name;
        return this;
    }

    public WarplyEditConsumerRequest setSurname(String surname) {
        this.surname = surname;
        return this;
    }

    public WarplyEditConsumerRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // All three keys are put on each call, so an unset field goes out as "" instead of being
        // left out. A null passed to a setter makes put drop that key.
        try {
            json.put("action", "edit_consumer");
            json.put("name", name);
            json.put("surname", surname);
            json.put("email", email);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyEditConsumerRequest body", e);
        }
        return json;
    }
}

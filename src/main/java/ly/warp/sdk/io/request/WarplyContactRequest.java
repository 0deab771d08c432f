/*
 * Builds the "send_contact" action body from a name, an email and a message. The setters chain,
 * and each field defaults to "".
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a contact message through the "contact" microapp.
 */
public class WarplyContactRequest {

    private String name = "";
    private String email = "";
    private String message = "";

    public WarplyContactRequest setName(String name) {
        this.name = name;
        return this;
    }

    public WarplyContactRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public WarplyContactRequest setMessage(String message) {
        this.message = message;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "send_contact");
            json.put("name", name);
            json.put("email", email);
            json.put("message", message);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyContactRequest body", e);
        }
        return json;
    }

    /**
     * Hash of the body's text, so two requests with the same name, email and message give the same
     * value. A changed field almost surely gives a different value, though hash collisions are
     * possible.
     */
    public int getSignature() {
        return toJson().toString().hashCode();
    }
}

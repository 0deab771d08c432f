/*
 * Hands a status-1 reply to the receiver unchanged; ModelHook handles other statuses and failures.
 */
package ly.warp.sdk.io.callbacks;

import org.json.JSONObject;

/**
 * Gives the receiver the reply itself.
 */
public class ContactHook extends ModelHook<JSONObject> {

    public ContactHook(CallbackReceiver<JSONObject> listener, int requestSignature) {
        super(listener, requestSignature);
    }

    @Override
    protected JSONObject build(JSONObject reply) {
        return reply;
    }
}

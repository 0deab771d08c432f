package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.PacingDetails;

import org.json.JSONObject;

/**
 * Gives the receiver the PacingDetails built from the reply's "result" object.
 */
public class PacingDetailsHook extends ModelHook<PacingDetails> {

    public PacingDetailsHook(CallbackReceiver<PacingDetails> listener, int requestSignature) {
        super(listener, requestSignature);
    }

    @Override
    protected PacingDetails build(JSONObject reply) {
        return new PacingDetails(reply.optJSONObject("result"));
    }
}

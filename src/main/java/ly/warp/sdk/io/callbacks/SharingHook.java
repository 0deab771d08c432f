package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.SharingList;

import org.json.JSONObject;

/**
 * Gives the receiver the SharingList built from the reply's "result" array.
 */
public class SharingHook extends ModelHook<SharingList> {

    public SharingHook(CallbackReceiver<SharingList> listener, int requestSignature) {
        super(listener, requestSignature);
    }

    @Override
    protected SharingList build(JSONObject reply) {
        return new SharingList(reply.optJSONArray("result"));
    }
}

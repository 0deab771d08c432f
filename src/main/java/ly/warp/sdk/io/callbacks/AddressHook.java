package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.AddressList;

import org.json.JSONObject;

/**
 * Gives the receiver the AddressList built from the reply's "result" array.
 */
public class AddressHook extends ModelHook<AddressList> {

    public AddressHook(CallbackReceiver<AddressList> listener, int requestSignature) {
        super(listener, requestSignature);
    }

    @Override
    protected AddressList build(JSONObject reply) {
        return new AddressList(reply.optJSONArray("result"));
    }
}

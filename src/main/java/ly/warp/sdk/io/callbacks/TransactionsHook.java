package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.TransactionsList;

import org.json.JSONObject;

/**
 * Gives the receiver the TransactionsList built from the reply's "result" array.
 */
public class TransactionsHook extends ModelHook<TransactionsList> {

    public TransactionsHook(CallbackReceiver<TransactionsList> listener, int requestSignature) {
        super(listener, requestSignature);
    }

    @Override
    protected TransactionsList build(JSONObject reply) {
        return new TransactionsList(reply.optJSONArray("result"));
    }
}

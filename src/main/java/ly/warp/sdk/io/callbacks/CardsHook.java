package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.CardList;

import org.json.JSONObject;

/**
 * Gives the receiver the CardList built from the reply's "result" array.
 */
public class CardsHook extends ModelHook<CardList> {

    public CardsHook(CallbackReceiver<CardList> listener, int requestSignature) {
        super(listener, requestSignature);
    }

    @Override
    protected CardList build(JSONObject reply) {
        return new CardList(reply.optJSONArray("result"));
    }
}

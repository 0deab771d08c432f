package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.PointsList;

import org.json.JSONObject;

/**
 * Gives the receiver the PointsList built from the reply's "result" array.
 */
public class PointsHook extends ModelHook<PointsList> {

    public PointsHook(CallbackReceiver<PointsList> listener, int requestSignature) {
        super(listener, requestSignature);
    }

    @Override
    protected PointsList build(JSONObject reply) {
        return new PointsList(reply.optJSONArray("result"));
    }
}

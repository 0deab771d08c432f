package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.TagsList;

import org.json.JSONObject;

/**
 * Gives the receiver the TagsList built from the reply's "result" array.
 */
public class TagsHook extends ModelHook<TagsList> {

    public TagsHook(CallbackReceiver<TagsList> listener, int requestSignature) {
        super(listener, requestSignature);
    }

    @Override
    protected TagsList build(JSONObject reply) {
        return new TagsList(reply.optJSONArray("result"));
    }
}

package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.ContentList;

import org.json.JSONObject;

/**
 * Gives the receiver the ContentList built from the reply's "result" array.
 */
public class ContentHook extends ModelHook<ContentList> {

    public ContentHook(CallbackReceiver<ContentList> listener, int requestSignature) {
        super(listener, requestSignature);
    }

    @Override
    protected ContentList build(JSONObject reply) {
        return new ContentList(reply.optJSONArray("result"));
    }
}

package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.TagsCategoriesList;

import org.json.JSONObject;

/**
 * Gives the receiver the TagsCategoriesList built from the reply's "result" array.
 */
public class TagsCategoriesHook extends ModelHook<TagsCategoriesList> {

    public TagsCategoriesHook(CallbackReceiver<TagsCategoriesList> listener, int requestSignature) {
        super(listener, requestSignature);
    }

    @Override
    protected TagsCategoriesList build(JSONObject reply) {
        return new TagsCategoriesList(reply.optJSONArray("result"));
    }
}

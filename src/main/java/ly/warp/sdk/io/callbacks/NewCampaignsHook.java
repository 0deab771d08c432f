/*
 * Turns a status-1 reply into a plain list of Campaign objects, one per element of "result".
 */
package ly.warp.sdk.io.callbacks;

import java.util.ArrayList;

import ly.warp.sdk.io.models.Campaign;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gives the receiver the campaigns of the reply's "result" array.
 */
public class NewCampaignsHook extends ModelHook<ArrayList<Campaign>> {

    public NewCampaignsHook(CallbackReceiver<ArrayList<Campaign>> listener, int requestSignature) {
        super(listener, requestSignature);
    }

    @Override
    protected ArrayList<Campaign> build(JSONObject reply) {
        ArrayList<Campaign> campaigns = new ArrayList<>();
        JSONArray array = reply.optJSONArray("result");
        // A missing or non-array "result" yields an empty list rather than a failure.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // A non-object element gives null here, and Campaign keeps its defaults for it, so
                // every element still adds one campaign.
                campaigns.add(new Campaign(array.optJSONObject(i)));
            }
        }
        return campaigns;
    }
}

/*
 * Carries one Base64 image string as the only field of the upload body; toJson sends it as given
 * and does no encoding itself.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "handle_image" endpoint: the photo as Base64 text.
 */
public class WarplyUploadConsumerPhotoRequest {

    /**
     * Starts empty, so a request without setImage uploads an empty image value.
     */
    private String image = "";

    public WarplyUploadConsumerPhotoRequest setImage(String image) {
        this.image = image;
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("image", image);
        } catch (JSONException e) {
            WarpUtils.warn("[WARP Trace] WarplyUploadConsumerPhotoRequest body", e);
        }
        return json;
    }
}

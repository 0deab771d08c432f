package ly.warp.sdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class WarpJSONParser {

    /**
     * Parses a JSON object from its text. Returns null when the text is null or is no JSON object.
     */
    public static JSONObject getJSONFromString(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}

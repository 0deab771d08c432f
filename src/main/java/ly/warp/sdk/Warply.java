package ly.warp.sdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.utils.WarpJSONParser;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyProperty;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's start and its transport to the server.
 */
public enum Warply {
    INSTANCE;

    private Context mApplicationContext;

    // Requests run here, one after another, never on the caller's thread. Receivers are called on
    // this thread.
    private final ExecutorService mNetworkExecutor = Executors.newSingleThreadExecutor();

    /**
     * Starts the SDK. The host app calls this once, before any other call.
     */
    public static void init(Context context) {
        INSTANCE.mApplicationContext = context.getApplicationContext();
    }

    public static Context getWarplyContext() {
        return INSTANCE.mApplicationContext;
    }

    /**
     * Sends {"microapp": data} to the "context" endpoint, without authorization.
     */
    public static void postReceiveMicroappData(String microapp, JSONObject data, CallbackReceiver<JSONObject> receiver) {
        postReceiveMicroappData(microapp, false, "context", data, receiver);
    }

    /**
     * Sends {"microapp": data} to the endpoint.
     */
    public static void postReceiveMicroappData(String microapp, boolean auth, String endpoint, JSONObject data, CallbackReceiver<JSONObject> receiver) {
        JSONObject body = new JSONObject();
        try {
            body.put(microapp, data);
        } catch (JSONException e) {
            WarpUtils.warn("Failed wrapping the " + microapp + " request", e);
        }
        postReceiveMicroappData(auth, endpoint, body, receiver);
    }

    /**
     * Sends data as it is to the endpoint. With auth, the stored access token goes along as a bearer
     * token.
     */
    public static void postReceiveMicroappData(boolean auth, String endpoint, JSONObject data, CallbackReceiver<JSONObject> receiver) {
        String url = WarplyProperty.getBaseUrl(getWarplyContext()) + "/api/" + endpoint;
        INSTANCE.mNetworkExecutor.execute(() -> {
            Map<String, String> headers = new HashMap<>();
            if (auth) {
                headers.put("Authorization", "Bearer " + WarplyDBHelper.getInstance(getWarplyContext()).getAccessToken());
            }
            INSTANCE.sendRequest(url, data, headers, receiver);
        });
    }

    /**
     * Sends a GET to the url where data is null, else a POST of data, with the given headers.
     */
    public void getSingleCampaign(JSONObject data, String url, CallbackReceiver<JSONObject> receiver, Map<String, String> headers) {
        mNetworkExecutor.execute(() -> sendRequest(url, data, headers, receiver));
    }

    /**
     * A 2xx reply holding a JSON object goes to onSuccess. Any other HTTP status is the failure
     * code; no reply at all gives -1 and a reply that is no JSON object gives 2.
     */
    private void sendRequest(String url, JSONObject data, Map<String, String> headers, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("[WARP Trace] " + (data == null ? "GET " : "POST ") + url);
        int status;
        StringBuilder reply = new StringBuilder();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Accept", "application/json");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (data != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            status = connection.getResponseCode();
            if (status / 100 == 2) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        reply.append(line).append('\n');
                    }
                }
            }
            connection.disconnect();
        } catch (IOException e) {
            WarpUtils.warn("[WARP Trace] No reply from " + url, e);
            receiver.onFailure(-1);
            return;
        }

        if (status / 100 != 2) {
            receiver.onFailure(status);
            return;
        }
        JSONObject result = WarpJSONParser.getJSONFromString(reply.toString());
        if (result == null) {
            receiver.onFailure(2);
        } else {
            receiver.onSuccess(result);
        }
    }
}

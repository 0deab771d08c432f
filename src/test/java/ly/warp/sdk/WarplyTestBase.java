package ly.warp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.io.callbacks.CallbackReceiver;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the SDK as a host app does, with BaseURL pointing at a MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WarplyTestBase {

    protected MockWebServer server;
    protected Context context;

    @Before
    public void startSdk() throws Exception {
        server = new MockWebServer();
        server.start();
        context = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("BaseURL", "http://127.0.0.1:" + server.getPort());
        info.applicationInfo.metaData.putString("Language", "en");
        Warply.init(context);
    }

    @After
    public void stopSdk() throws Exception {
        server.shutdown();
        Field instance = WarplyDBHelper.class.getDeclaredField("mDBHelperInstance");
        instance.setAccessible(true);
        db().close();
        instance.set(null, null);
    }

    protected WarplyDBHelper db() {
        return WarplyDBHelper.getInstance(context);
    }

    /** Queues a 200 reply with this body. */
    protected void reply(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    /** Queues a reply with this HTTP status. */
    protected void replyStatus(int status) {
        server.enqueue(new MockResponse().setResponseCode(status));
    }

    /** The next request sent, checked to go to this path. */
    protected RecordedRequest take(String path) throws Exception {
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("no request sent", request);
        assertEquals(path, request.getPath());
        return request;
    }

    /** The next request sent, checked to go to this path; its JSON body. */
    protected JSONObject sent(String path) throws Exception {
        return new JSONObject(take(path).getBody().readUtf8());
    }

    /** Waits, running the main looper, until the condition holds. */
    protected static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A receiver that keeps what it was called with. */
    protected static class Rec<T> implements CallbackReceiver<T> {
        public volatile T result;
        public volatile Integer error;

        @Override
        public void onSuccess(T result) {
            this.result = result;
        }

        @Override
        public void onFailure(int errorCode) {
            error = errorCode;
        }

        /** Waits for the call, checks it succeeded and returns the result. */
        public T ok() throws InterruptedException {
            waitFor(() -> result != null || error != null);
            assertEquals(null, error);
            return result;
        }

        /** Waits for the call, checks it failed and returns the code. */
        public int failed() throws InterruptedException {
            waitFor(() -> result != null || error != null);
            assertNotNull("succeeded: " + result, error);
            return error;
        }
    }
}

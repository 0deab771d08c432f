/*
 * Exercises the microapp post calls against the mock server: the path each overload posts to, how
 * the body is wrapped, when the stored access token is sent as a Bearer header, the thread the
 * callback runs on, and how failures map to codes. It also checks that makeGetRequest sends a GET,
 * and that the database helper replaces and clears its client and auth pairs independently.
 */
package ly.warp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;


import ly.warp.sdk.utils.managers.WarplyManager;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;

public class TransportTest extends WarplyTestBase {

    @Test
    public void sendsEachFormToItsEndpointAndAnswersOffTheCallersThread() throws Exception {
        db().saveAuthAccess("access-1", "refresh-1");
        reply("{\"status\":1,\"n\":1}");
        reply("{\"status\":1}");
        reply("{\"status\":1}");

        // A one-slot array lets the anonymous receiver record the thread that called it.
        Thread[] answeredOn = new Thread[1];
        Rec<JSONObject> microapp = new Rec<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                answeredOn[0] = Thread.currentThread();
                super.onSuccess(result);
            }
        };
        // Given a name, the data is nested under that name and posted to /api/context; no
        // Authorization header is sent even though a token is stored.
        Warply.postReceiveMicroappData("shops", new JSONObject("{\"action\":\"a\"}"), microapp);
        assertEquals(1, microapp.ok().getInt("n"));
        assertNotSame(Thread.currentThread(), answeredOn[0]);
        RecordedRequest request = take("/api/context");
        assertEquals("POST", request.getMethod());
        assertEquals("a", new JSONObject(request.getBody().readUtf8()).getJSONObject("shops").getString("action"));
        assertNull(request.getHeader("Authorization"));

        Rec<JSONObject> plain = new Rec<>();
        // With false and no name, the body is posted unwrapped to /api/login.
        Warply.postReceiveMicroappData(false, "login", new JSONObject("{\"id\":\"x\"}"), plain);
        plain.ok();
        assertEquals("{\"id\":\"x\"}", sent("/api/login").toString());

        Rec<JSONObject> authorized = new Rec<>();
        // With true, the stored access token goes out as "Bearer access-1", and the body is still
        // wrapped under "coupon" when empty.
        Warply.postReceiveMicroappData("coupon", true, "campaigns", new JSONObject(), authorized);
        authorized.ok();
        request = take("/api/campaigns");
        assertEquals("{\"coupon\":{}}", request.getBody().readUtf8());
        assertEquals("Bearer access-1", request.getHeader("Authorization"));
    }

    @Test
    public void failsWithTheHttpStatusOrItsOwnCode() throws Exception {
        replyStatus(401);
        replyStatus(500);
        reply("<html>not json</html>");
        // The three queued replies yield 401, 500 and, for a body that is not JSON, 2; the fourth
        // call finds no server and fails with -1.
        int[] expected = {401, 500, 2, -1};
        for (int code : expected) {
            // The server is shut down only before the last call, so the first three still reach
            // their queued replies.
            if (code == -1) {
                server.shutdown();
            }
            Rec<JSONObject> receiver = new Rec<>();
            Warply.postReceiveMicroappData(true, "context", new JSONObject(), receiver);
            assertEquals(code, receiver.failed());
        }
    }

    @Test
    public void makeGetRequestSendsAGet() throws Exception {
        reply("{}");
        WarplyManager.makeGetRequest(server.url("/track/1").toString());
        assertEquals("GET", take("/track/1").getMethod());
    }

    @Test
    public void storageReplacesAndEmptiesEachPair() {
        // Each save replaces the previous pair, so the client reads back as id-2 and secret-2.
        db().saveClientAccess("id-1", "secret-1");
        db().saveClientAccess("id-2", "secret-2");
        db().saveAuthAccess("access-1", "refresh-1");
        assertEquals("id-2", db().getClientId());
        assertEquals("secret-2", db().getClientSecret());

        // Deleting the client pair leaves the auth pair untouched, and emptied values read back as
        // "".
        db().deleteClient();
        assertEquals("", db().getClientId());
        assertEquals("refresh-1", db().getRefreshToken());
        db().deleteAuth();
        assertEquals("", db().getAccessToken());
    }
}

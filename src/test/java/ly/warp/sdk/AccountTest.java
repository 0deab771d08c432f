/*
 * Drives WarplyManager's account calls against a mock web server and checks three things: the
 * exact bodies sent to each path, the client and auth pairs left in the SDK database, and what the
 * receiver is handed. Replies are queued in the order the requests will be made, or routed by
 * content where requests may overlap, so adding or reordering a request inside a manager call
 * shifts every later reply. Each test starts signed in with a known pair set and no cached
 * consumer or merchants.
 */
package ly.warp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import java.util.function.Consumer;

import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.Card;
import ly.warp.sdk.io.request.*;
import ly.warp.sdk.services.WarplyHealthService;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.managers.WarplyManager;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class AccountTest extends WarplyTestBase {

    /**
     * Login reply carrying the new client pair; the chain's later steps answer with CODE and
     * TOKENS.
     */
    private static final String LOGIN = "{\"status\":1,\"client_id\":\"c2\",\"client_secret\":\"s2\"}";
    private static final String CODE = "{\"code\":\"k\"}";
    private static final String TOKENS = "{\"token_type\":\"Bearer\",\"access_token\":\"a2\",\"refresh_token\":\"r2\"}";
    /**
     * Both pairs in one object, the shape the verify and cosuser replies nest under tokens or
     * result.
     */
    private static final String PAIRS = "{\"client_id\":\"c2\",\"client_secret\":\"s2\",\"access_token\":\"a2\",\"refresh_token\":\"r2\"}";
    /**
     * Profile whose metadata drives the follow-ups: the nonTelco flag, the gold tag and enabled
     * steps, which the test expects to lead to the step-service alarm.
     */
    private static final String PROFILE = "{\"status\":1,\"result\":{\"uuid\":\"u1\",\"profile_metadata\":{\"nonTelco\":true,\"badge\":\"gold\",\"steps_enabled\":true}}}";

    /**
     * Known starting pairs c1/s1 and a1/r1 let assertStored show exactly which step wrote what.
     */
    @Before
    public void signedIn() {
        db().saveClientAccess("c1", "s1");
        db().saveAuthAccess("a1", "r1");
        WarplyManagerHelper.setConsumerInternal(null);
        WarplyManagerHelper.setMerchantList(null);
    }

    private void assertStored(String... values) {
        // Joins the four stored values in client id, client secret, access, refresh order, e.g.
        // c2|s2|a1|r1 after a login whose token step failed.
        assertEquals(String.join("|", values), db().getClientId() + "|" + db().getClientSecret() + "|" + db().getAccessToken() + "|" + db().getRefreshToken());
    }

    /** Answers status 1 to a call; checks the receiver got the reply; the body sent. */
    private JSONObject call(String path, Consumer<Rec<JSONObject>> caller) throws Exception {
        // The n field proves the receiver was given this reply body itself.
        reply("{\"status\":1,\"n\":7}");
        Rec<JSONObject> rec = new Rec<>();
        caller.accept(rec);
        assertEquals(7, rec.ok().getInt("n"));
        return sent(path);
    }

    private void assertChain(boolean register) throws Exception {
        // Both chain steps carry is_register, so a login and an autologin registration differ only
        // in that flag.
        assertEquals("{\"id\":\"me\",\"password\":\"pw\",\"client_id\":\"c2\",\"response_type\":\"code\",\"is_register\":" + register + "}", sent("/api/web_authorize").toString());
        assertEquals("{\"grant_type\":\"authorization_code\",\"code\":\"k\",\"client_id\":\"c2\",\"client_secret\":\"s2\",\"is_register\":" + register + "}", sent("/api/token").toString());
        assertStored("c2", "s2", "a2", "r2");
    }

    @Test
    public void loginRunsTheChainAndStoresBothPairs() throws Exception {
        reply(LOGIN);
        reply(CODE);
        reply(TOKENS);
        Rec<JSONObject> rec = new Rec<>();
        WarplyManager.login(new WarplyLoginRequest().setId("me").setPassword("pw"), rec);
        // The receiver gets a fixed success object, not any of the three replies.
        assertEquals("{\"status\":1,\"message\":\"Success\"}", rec.ok().toString());
        assertEquals("{\"id\":\"me\",\"password\":\"pw\"}", sent("/api/login").toString());
        assertChain(false);
    }

    private int loginFails(String... replies) throws Exception {
        for (String body : replies) {
            reply(body);
        }
        Rec<JSONObject> rec = new Rec<>();
        WarplyManager.login(new WarplyLoginRequest(), rec);
        return rec.failed();
    }

    /**
     * Trace: status 5 at the login step fails with 5 and stores nothing; a code-less authorize
     * reply fails with 2; a token reply without a refresh token fails with 2 after the login step
     * has already saved c2/s2. Requests total 1+2+3=6, proving no step runs after a failure.
     */
    @Test
    public void loginChainStopsAtTheFirstFailingStep() throws Exception {
        assertEquals(5, loginFails("{\"status\":5,\"client_id\":\"c2\"}"));
        assertStored("c1", "s1", "a1", "r1");
        assertEquals(2, loginFails(LOGIN, "{\"status\":1}"));
        assertEquals(2, loginFails(LOGIN, CODE, "{\"access_token\":\"a3\"}"));
        assertStored("c2", "s2", "a1", "r1");
        assertEquals(6, server.getRequestCount());
    }

    /**
     * Without autologin the login-shaped reply reaches the receiver as a success and no pair
     * changes; with it, the same chain as login runs with is_register true.
     */
    @Test
    public void registerWithAutologinLogsInAndWithoutStoresNothing() throws Exception {
        reply(LOGIN);
        Rec<JSONObject> plain = new Rec<>();
        WarplyManager.register(new WarplyRegisterRequest().setId("me").setPassword("pw"), plain);
        assertEquals("{\"status\":1,\"message\":\"Success\"}", plain.ok().toString());
        assertEquals("{\"id\":\"me\",\"password\":\"pw\"}", sent("/api/register").toString());
        assertStored("c1", "s1", "a1", "r1");

        reply(LOGIN);
        reply(CODE);
        reply(TOKENS);
        Rec<JSONObject> auto = new Rec<>();
        WarplyManager.register(new WarplyRegisterRequest().setId("me").setPassword("pw").setAutologin(true), auto);
        auto.ok();
        sent("/api/register");
        assertChain(true);
    }

    /**
     * One 401 triggers one refresh-token grant with the old pair and one retry of the original
     * body under the new bearer; only the auth pair changes.
     */
    @Test
    public void a401IsRefreshedWithTheStoredRefreshTokenAndSentAgain() throws Exception {
        replyStatus(401);
        reply(TOKENS);
        reply("{\"status\":1}");
        Rec<JSONObject> rec = new Rec<>();
        WarplyManager.editConsumer(new WarplyEditConsumerRequest().setName("n"), rec);
        rec.ok();
        assertEquals("Bearer a1", take("/api/context").getHeader("Authorization"));
        assertEquals("{\"grant_type\":\"refresh_token\",\"refresh_token\":\"r1\",\"client_id\":\"c1\",\"client_secret\":\"s1\"}", sent("/api/token").toString());
        RecordedRequest retry = take("/api/context");
        assertEquals("Bearer a2", retry.getHeader("Authorization"));
        assertEquals("n", new JSONObject(retry.getBody().readUtf8()).getString("name"));
        assertStored("c1", "s1", "a2", "r2");
    }

    /**
     * Three refresh outcomes: a reply without tokens fails with 2 and a server error passes its
     * 500, both leaving the pairs intact; only a 401 on the refresh itself empties all four
     * values. Each run makes two requests, six in all.
     */
    @Test
    public void aFailedRefreshFailsTheCallAndA401OnItEmptiesBothPairs() throws Exception {
        replyStatus(401);
        reply("{\"status\":1}");
        Rec<Card> rec = new Rec<>();
        WarplyManager.addCard(new WarplyAddCardRequest(), rec);
        assertEquals(2, rec.failed());
        assertStored("c1", "s1", "a1", "r1");

        replyStatus(401);
        replyStatus(500);
        Rec<Card> down = new Rec<>();
        WarplyManager.addCard(new WarplyAddCardRequest(), down);
        assertEquals(500, down.failed());
        assertStored("c1", "s1", "a1", "r1");

        replyStatus(401);
        replyStatus(401);
        Rec<Card> again = new Rec<>();
        WarplyManager.addCard(new WarplyAddCardRequest(), again);
        assertEquals(401, again.failed());
        assertStored("", "", "", "");
        assertEquals(6, server.getRequestCount());
    }

    /**
     * Logout is local: the receiver gets status 1, flags and loyalty campaigns are reset, both
     * pairs emptied, and the server sees no request.
     */
    @Test
    public void logoutClearsTheFlagsAndBothPairsWithoutARequest() {
        WarpUtils.setUserNonTelco(context, true);
        WarpUtils.setUserTag(context, "gold");
        WarplyManagerHelper.getCCMSLoyaltyCampaigns().add(new Campaign(new JSONObject()));
        Rec<JSONObject> rec = new Rec<>();
        WarplyManager.logout(rec);
        assertEquals(1, rec.result.optInt("status"));
        assertFalse(WarpUtils.getUserNonTelco(context));
        assertEquals("", WarpUtils.getUserTag(context));
        assertTrue(WarplyManagerHelper.getCCMSLoyaltyCampaigns().isEmpty());
        assertStored("", "", "", "");
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void changePassword() throws Exception {
        assertEquals("new", call("/api/change_password", r -> WarplyManager.changePassword(new WarplyChangePasswordRequest().setOldPassword("old").setNewPassword("new"), r)).getString("new_password"));
    }

    @Test
    public void editConsumer() throws Exception {
        // The edit goes to the shared context path, so the action field is what identifies it.
        assertEquals("edit_consumer", call("/api/context", r -> WarplyManager.editConsumer(new WarplyEditConsumerRequest().setSurname("s"), r)).getString("action"));
    }

    @Test
    public void uploadConsumerPhoto() throws Exception {
        assertEquals("aW1n", call("/api/handle_image", r -> WarplyManager.uploadConsumerPhoto(new WarplyUploadConsumerPhotoRequest().setImage("aW1n"), r)).getString("image"));
    }

    @Test
    public void addCard() throws Exception {
        reply("{\"status\":1,\"result\":{\"uuid\":\"k1\",\"number\":\"4111\"}}");
        Rec<Card> rec = new Rec<>();
        WarplyManager.addCard(new WarplyAddCardRequest().setNumber("4111").setHolder("H").setExpiration("12/30"), rec);
        assertEquals("4111", rec.ok().getNumber());
        // The card fields travel nested under a cards object in the sent body.
        assertEquals("H", sent("/api/context").getJSONObject("cards").getString("holder"));
    }

    @Test
    public void deleteCard() throws Exception {
        assertEquals("k1", call("/api/context", r -> WarplyManager.deleteCard(new WarplyDeleteCardRequest().setUuid("k1"), r)).getJSONObject("cards").getString("uuid"));
    }

    @Test
    public void addAddress() throws Exception {
        assertEquals("add_address", call("/api/context", r -> WarplyManager.addAddress(new WarplyAddAddressRequest().setCity("Athens"), r)).getString("action"));
    }

    @Test
    public void editAddress() throws Exception {
        assertEquals("d1", call("/api/context", r -> WarplyManager.editAddress(new WarplyEditAddressRequest().setUuid("d1"), r)).getString("uuid"));
    }

    @Test
    public void deleteAddress() throws Exception {
        assertEquals("delete_address", call("/api/context", r -> WarplyManager.deleteAddress(new WarplyDeleteAddressRequest().setUuid("d1"), r)).getString("action"));
    }

    @Test
    public void redeemProductPassesTheReplyWhateverItsStatus() throws Exception {
        reply("{\"status\":4}");
        Rec<JSONObject> rec = new Rec<>();
        WarplyManager.redeemProduct(new WarplyRedeemProductRequest().setProductUuid("p1"), rec);
        // Unlike verifyOTP below, a non-1 status here still reaches onSuccess, so callers must
        // read the status themselves.
        assertEquals(4, rec.ok().getInt("status"));
        // The product UUID arrives nested under transactions, so the manager wraps the request
        // body.
        assertEquals("p1", sent("/api/context").getJSONObject("transactions").getString("product_uuid"));
    }

    @Test
    public void forgotPassword() throws Exception {
        assertEquals("me", call("/api/password_reset", r -> WarplyManager.forgotPassword(new WarplyForgotPasswordRequest().setId("me"), r)).getString("id"));
    }

    @Test
    public void resetPassword() throws Exception {
        assertEquals("t1", call("/api/password_reset", r -> WarplyManager.resetPassword(new WarplyResetPasswordRequest().setToken("t1"), r)).getString("token"));
    }

    @Test
    public void requestOTP() throws Exception {
        assertEquals("69", call("/api/generate", r -> WarplyManager.requestOTP(new WarplyRequestOTPRequest().setMsisdn("69"), r)).getString("msisdn"));
    }

    @Test
    public void verifyOTP() throws Exception {
        assertEquals("1234", call("/api/validate", r -> WarplyManager.verifyOTP(new WarplyVerifyOTPRequest().setOtp("1234"), r)).getString("otp"));
    }

    @Test
    public void consumerIntegration() throws Exception {
        assertEquals("integration", call("/api/context", r -> WarplyManager.consumerIntegration(new WarplyIntegrationRequest(), r)).getString("action"));
    }

    /**
     * Status 4 fails with that same code, while status 1 without a result fails with 2.
     */
    @Test
    public void aStatusOtherThan1OrAMissingResultFails() throws Exception {
        reply("{\"status\":4}");
        reply("{\"status\":1}");
        Rec<JSONObject> rec = new Rec<>();
        WarplyManager.verifyOTP(new WarplyVerifyOTPRequest(), rec);
        assertEquals(4, rec.failed());
        Rec<Card> card = new Rec<>();
        WarplyManager.addCard(new WarplyAddCardRequest(), card);
        assertEquals(2, card.failed());
    }

    /** Answers each request whose path and body contain a key with the body after it. */
    private void route(String... keysAndBodies) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Cloning the body buffer lets the key be matched without consuming the body that
                // sent() reads later.
                String seen = request.getPath() + request.getBody().clone().readUtf8();
                // Keys are tried in order and the first one contained wins, so a broader key
                // listed earlier would shadow a later one.
                for (int i = 0; i < keysAndBodies.length; i += 2) {
                    if (seen.contains(keysAndBodies[i])) {
                        return new MockResponse().setBody(keysAndBodies[i + 1]);
                    }
                }
                // Unrouted requests get 404, so an unexpected call fails visibly in the flow.
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    private void assertProfileFollowUps() throws Exception {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm appears only after the profile follow-up has run, so the test polls instead of
        // asserting at once.
        waitFor(() -> !shadowOf(alarms).getScheduledAlarms().isEmpty());
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The alarm's pending intent must target the step service, tying enabled steps in the
        // profile to starting it.
        assertEquals(WarplyHealthService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals("u1", WarplyManagerHelper.getConsumerInternal().getUuid());
        assertTrue(WarpUtils.getUserNonTelco(context));
        assertEquals("gold", WarpUtils.getUserTag(context));
    }

    /**
     * Routing rather than queuing is used because the profile and merchant loads follow the verify
     * call and may arrive in either order.
     */
    @Test
    public void verifyTicketStoresBothPairsThenLoadsProfileAndMerchants() throws Exception {
        // The verify reply uses result, not status, as its success field.
        route("/api/verify", "{\"result\":1,\"tokens\":" + PAIRS + "}", "get_consumer", PROFILE,
                "get_merchants", "{\"status\":1,\"result\":[{\"uuid\":\"m1\",\"name\":\"Shop\"}]}");
        Rec<JSONObject> rec = new Rec<>();
        WarplyManager.verifyTicket(new WarplyVerifyTicketRequest().setGuid("g").setTicket("t"), rec);
        assertEquals(1, rec.ok().getInt("status"));
        assertEquals("{\"guid\":\"g\",\"ticket\":\"t\"}", sent("/api/verify").toString());
        assertStored("c2", "s2", "a2", "r2");
        assertProfileFollowUps();
        waitFor(() -> WarplyManagerHelper.getMerchantList() != null);
        assertEquals("Shop", WarplyManagerHelper.getMerchantList().get(0).getName());
    }

    /**
     * Flags are reset whatever the outcome: a result of 3 fails with 3, a success without tokens
     * fails with 2, and in both cases no pair is stored and no follow-up request is made.
     */
    @Test
    public void verifyTicketResetsTheUserEvenWhenItFails() throws Exception {
        WarpUtils.setUserNonTelco(context, true);
        WarpUtils.setUserTag(context, "gold");
        reply("{\"result\":3,\"tokens\":" + PAIRS + "}");
        reply("{\"result\":1}");
        for (int code : new int[]{3, 2}) {
            Rec<JSONObject> rec = new Rec<>();
            WarplyManager.verifyTicket(new WarplyVerifyTicketRequest(), rec);
            assertEquals(code, rec.failed());
        }
        assertFalse(WarpUtils.getUserNonTelco(context));
        assertEquals("", WarpUtils.getUserTag(context));
        assertStored("c1", "s1", "a1", "r1");
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void getCosmoteUserStoresBothPairsThenLoadsTheProfile() throws Exception {
        route("/api/cosuser", "{\"status\":1,\"result\":" + PAIRS + "}", "get_consumer", PROFILE);
        Rec<JSONObject> rec = new Rec<>();
        WarplyManager.getCosmoteUser(new WarplyCosmoteUserRequest().setGuid("g"), rec);
        assertEquals(1, rec.ok().getInt("status"));
        assertEquals("{\"guid\":\"g\"}", sent("/api/cosuser").toString());
        assertStored("c2", "s2", "a2", "r2");
        assertProfileFollowUps();
        // The follow-up profile call already uses the newly stored access token.
        assertEquals("Bearer a2", take("/api/context").getHeader("Authorization"));
    }
}

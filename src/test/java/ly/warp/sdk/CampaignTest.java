/*
 * Tests WarplyManager's campaign, coupon, sharing, order, event and pacing calls against server
 * replies queued before each call, checking both what reaches the callback and the body each
 * request carried. Some calls also fill static lists in WarplyManagerHelper as a side effect, and
 * those lists are asserted too. Queued replies are consumed by the call's requests in turn, so a
 * test that makes two requests queues two replies first. The last test also listens on the default
 * EventBus for the campaigns a single-campaign call posts.
 */
package ly.warp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.Coupon;
import ly.warp.sdk.io.models.CouponList;
import ly.warp.sdk.io.request.CosmoteCouponSharingRequest;
import ly.warp.sdk.io.request.CosmotePostEventRequest;
import ly.warp.sdk.io.request.CosmoteRetrieveSharingRequest;
import ly.warp.sdk.io.request.CosmoteSharingRequest;
import ly.warp.sdk.io.request.CosmoteSubmitOrderRequest;
import ly.warp.sdk.io.request.PacingCalculateRequest;
import ly.warp.sdk.io.request.WarplyGetCampaignsRequest;
import ly.warp.sdk.io.request.WarplyRedeemCouponRequest;
import ly.warp.sdk.io.request.WarplyUserCouponsRequest;
import ly.warp.sdk.io.request.WarplyValidateCouponRequest;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.managers.WarplyEventBusManager;
import ly.warp.sdk.utils.managers.WarplyManager;

import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;

public class CampaignTest extends WarplyTestBase {

    /**
     * The title is the uuid followed by the sorting, so camp("A", 3, ...) has title "A3" and the
     * assertions can tell repeated uuids apart. extra is inserted raw, so it may be a JSON object
     * or a quoted string such as "\"not json\"".
     */
    private static String camp(String uuid, int sorting, String category, String extra) {
        return "{\"session_uuid\":\"" + uuid + "\",\"title\":\"" + uuid + sorting + "\",\"sorting\":" + sorting
                + ",\"offer_category\":\"" + category + "\",\"extra_fields\":" + extra + "}";
    }

    /**
     * With no items this gives an empty result array, which is a valid status 1 reply.
     */
    private static String list(String... items) {
        return "{\"status\":1,\"result\":[" + String.join(",", items) + "]}";
    }

    /**
     * Comma-joined session uuids, the form in which list order is compared below.
     */
    private static String uuids(List<Campaign> campaigns) {
        return campaigns.stream().map(Campaign::getSessionUUID).collect(Collectors.joining(","));
    }

    /** Replies with this status to the call; the failure code, or null on success. */
    private Integer outcome(int status, Consumer<Rec<JSONObject>> call) throws Exception {
        // Queued before the call so that the call's single request takes this reply.
        reply("{\"status\":" + status + "}");
        Rec<JSONObject> rec = new Rec<>();
        call.accept(rec);
        // Waits until either field is set, so a success and a failure both end the wait.
        waitFor(() -> rec.result != null || rec.error != null);
        return rec.error;
    }

    @Test
    public void getCampaignsMergesSortsFiltersAndRemovesRepeats() throws Exception {
        // Stored tokens make the personalized request carry the bearer header checked at the end
        // of the test.
        db().saveAuthAccess("access-1", "refresh-1");
        // Queued first, for the campaigns request. T has a type in extra fields, Q is a
        // questionnaire, U has extra fields that are a string rather than an object, and A
        // reappears in the second reply with sorting 5.
        reply(list(camp("A", 3, "", "{}"), camp("B", 1, "", "{\"carousel\":false}"),
                camp("Q", 2, "questionnaire", "{\"carousel\":1}"), camp("T", 0, "", "{\"type\":\"x\"}"),
                camp("U", 4, "", "\"not json\"")));
        // Queued second, for the personalized request. D is marked ccms_offer, and A repeats a
        // uuid already seen in the first reply.
        reply(list(camp("C", 1, "", "{}"), camp("D", 0, "", "{\"ccms_offer\":true}"), camp("A", 5, "", "{}")));
        Rec<ArrayList<Campaign>> rec = new Rec<>();
        WarplyManager.getCampaigns(new WarplyGetCampaignsRequest().setLanguage("en"), rec);

        ArrayList<Campaign> loyalty = rec.ok();
        // Worked case: from T0 D0 B1 C1 Q2 A3 U4 A5, the loyalty list drops T, D, Q and U, keeps
        // one A, and sorts by sorting to B1, C1, A3.
        assertEquals("B,C,A", uuids(loyalty));
        // The A kept is the one from the first reply: its title is "A3", not "A5".
        assertEquals("A3", loyalty.get(2).getTitle());
        // The full list keeps every campaign, both A's included, sorted by sorting. Ties keep
        // reply order, so T comes before D and B before C.
        assertEquals("T,D,B,C,Q,A,U,A", uuids(WarplyManagerHelper.getCampaignList()));
        // B and Q are the two campaigns with a carousel key in their extra fields, and both are
        // listed even though B's value is false.
        assertEquals("B,Q", uuids(WarplyManagerHelper.getCarouselList()));
        assertEquals("{\"campaigns\":{\"action\":\"get_campaigns\",\"language\":\"en\"}}", sent("/api/campaigns").toString());
        // take gives the raw recorded request, so the header can be read and not only the JSON
        // body.
        RecordedRequest personalized = take("/api/campaignsPersonalized");
        assertEquals("Bearer access-1", personalized.getHeader("Authorization"));
    }

    @Test
    public void getCampaignsPersonalizedGivesItsListAndItsFailureFailsGetCampaigns() throws Exception {
        reply(list(camp("P", 1, "", "{}")));
        Rec<ArrayList<Campaign>> personalized = new Rec<>();
        WarplyManager.getCampaignsPersonalized(new WarplyGetCampaignsRequest().setLanguage("en"), personalized);
        assertEquals("P", uuids(personalized.ok()));
        // The personalized endpoint uses the same action and the same "campaigns" wrapper as the
        // plain list.
        assertEquals("get_campaigns", sent("/api/campaignsPersonalized").getJSONObject("campaigns").getString("action"));

        reply(list(camp("A", 1, "", "{}")));
        // The first reply lets the campaigns request succeed. The HTTP 500 then fails the
        // personalized request, and that failure alone fails the whole getCampaigns call with 500.
        replyStatus(500);
        Rec<ArrayList<Campaign>> all = new Rec<>();
        WarplyManager.getCampaigns(new WarplyGetCampaignsRequest(), all);
        assertEquals(500, all.failed());
    }

    @Test
    public void getUserCouponsWithCouponsetsFillsMatchedCouponsAndGivesActiveOnesBySoonestExpiry() throws Exception {
        // Couponsets reply, consumed first, because get_couponsets is the first body sent to
        // /api/context.
        reply(list("{\"uuid\":\"S1\",\"name\":\"One\",\"short_description\":\"d1\",\"img_preview\":\"i1\",\"merchant_uuid\":\"m1\","
                + "\"inner_text\":\"t1\",\"discount_type\":\"percent\",\"final_price\":2.5}", "{\"uuid\":\"S2\",\"name\":\"Two\"}"));
        // User coupons reply. "used" has status 0, and "orphan" points at a couponset absent from
        // the first reply, though it has the earliest expiry.
        reply(list("{\"coupon\":\"late\",\"couponset_uuid\":\"S1\",\"status\":1,\"expiration\":\"2030-05-01 10:00:00\"}",
                "{\"coupon\":\"soon\",\"couponset_uuid\":\"S2\",\"status\":1,\"expiration\":\"2030-01-01 10:00:00\"}",
                "{\"coupon\":\"used\",\"couponset_uuid\":\"S1\",\"status\":0,\"expiration\":\"2029-01-01 10:00:00\"}",
                "{\"coupon\":\"orphan\",\"couponset_uuid\":\"X\",\"status\":1,\"expiration\":\"2028-01-01 10:00:00\"}"));
        Rec<CouponList> rec = new Rec<>();
        WarplyManager.getUserCouponsWithCouponsets(new WarplyUserCouponsRequest(), rec);

        CouponList active = rec.ok();
        // Only active coupons whose couponset is known are kept, ordered by expiration ascending:
        // "soon" (2030-01) comes before "late" (2030-05).
        assertEquals("soon,late", active.stream().map(Coupon::getCoupon).collect(Collectors.joining(",")));
        Coupon late = active.get(1);
        // Fields are copied from the matching couponset S1: short_description becomes the
        // description and img_preview becomes the image.
        assertEquals("One d1 i1 m1 t1 percent 2.5", late.getName() + " " + late.getDescription() + " " + late.getImage() + " "
                + late.getMerchantUuid() + " " + late.getInnerText() + " " + late.getDiscount_type() + " " + late.getFinal_price());
        // The cached coupon list keeps reply order and includes the inactive coupon, but leaves
        // out the orphan.
        assertEquals("late,soon,used", WarplyManagerHelper.getCouponList().stream().map(Coupon::getCoupon).collect(Collectors.joining(",")));
        assertEquals(2, WarplyManagerHelper.getCouponsets().size());
        // The couponsets request carries language "en" even though the coupons request set no
        // language.
        assertEquals("{\"action\":\"get_couponsets\",\"language\":\"en\"}", sent("/api/context").getJSONObject("coupon").toString());
        assertEquals("{\"action\":\"user_coupons\"}", sent("/api/context").getJSONObject("coupon").toString());
    }

    @Test
    public void redeemCouponSendsTheCouponsetAndFailsWithTheStatus() throws Exception {
        // Status 1 counts as success, so no error code comes back.
        assertNull(outcome(1, r -> WarplyManager.redeemCoupon(new WarplyRedeemCouponRequest().setCouponsetUuid("S1"), r)));
        assertEquals("{\"action\":\"redeem_coupon\",\"couponset_uuid\":\"S1\"}", sent("/api/context").getJSONObject("coupon").toString());
        // With any other status, here 4, the callback receives that status as its error code. This
        // holds even though no couponset uuid was set.
        assertEquals(Integer.valueOf(4), outcome(4, r -> WarplyManager.redeemCoupon(new WarplyRedeemCouponRequest(), r)));
    }

    @Test
    public void validateCouponPassesTheReplyWhateverItsStatus() throws Exception {
        // Status 5 still arrives as a result, because validation hands over the reply without
        // judging its status.
        assertNull(outcome(5, r -> WarplyManager.validateCoupon(new WarplyValidateCouponRequest().setCoupon("C1"), r)));
        assertEquals("{\"action\":\"validate_coupon\",\"coupon\":\"C1\"}", sent("/api/context").getJSONObject("coupon").toString());
    }

    @Test
    public void eachSharingCallCountsItsOwnStatusesAsSuccess() throws Exception {
        int[] statuses = {1, 3, 4, 5, 7};
        // Successful statuses per call, in the same order as actions and calls. Every status not
        // listed for a call comes back as that call's error.
        String[] expected = {"1 4 5 7", "1", "1 3 4"};
        String[] actions = {"sharing", "retrieve_sharing", "coupon_sharing"};
        List<Consumer<Rec<JSONObject>>> calls = List.of(
                r -> WarplyManager.cosmoteSharing(new CosmoteSharingRequest().setSharingId("s1"), r),
                r -> WarplyManager.cosmoteRetrieveSharing(new CosmoteRetrieveSharingRequest().setSharingId("s1").setAccept(true), r),
                r -> WarplyManager.cosmoteCouponSharing(new CosmoteCouponSharingRequest().setCoupon("C1").setMsisdn("69"), r));
        for (int i = 0; i < 3; i++) {
            List<String> succeeded = new ArrayList<>();
            for (int status : statuses) {
                Integer error = outcome(status, calls.get(i));
                if (error == null) {
                    succeeded.add(String.valueOf(status));
                } else {
                    // A failure reports the reply's own status, not some fixed code.
                    assertEquals(status, (int) error);
                }
                // Each sharing call posts a flat body with its action at the top level.
                JSONObject body = sent("/api/context");
                assertEquals(actions[i], body.getString("action"));
                // Coupon sharing identifies itself by the coupon. The other two calls use the
                // sharing id.
                assertEquals(i == 2 ? "C1" : "s1", body.getString(i == 2 ? "coupon" : "sharing_id"));
            }
            // The action name is the assertion message, so a mismatch names the call that failed.
            assertEquals(actions[i], expected[i], String.join(" ", succeeded));
        }
    }

    @Test
    public void submitOrderSendsTheOrder() throws Exception {
        assertNull(outcome(1, r -> WarplyManager.submitOrder(new CosmoteSubmitOrderRequest().setProductUuid("p1").setAddressUuid("a1"), r)));
        // The order body is sent flat, with no wrapper object around the action.
        assertEquals("{\"action\":\"submit_order\",\"product_uuid\":\"p1\",\"address_uuid\":\"a1\"}", sent("/api/context").toString());
    }

    @Test
    public void postEventSendsTheEvent() throws Exception {
        assertNull(outcome(1, r -> WarplyManager.postEvent(new CosmotePostEventRequest().setEventName("opened").setData(new JSONObject()), r)));
        // The event data is embedded as a nested object in the flat body.
        assertEquals("{\"action\":\"post_event\",\"event_name\":\"opened\",\"data\":{}}", sent("/api/context").toString());
    }

    @Test
    public void setPacingDetailsSendsTheStepsAndFailsWithTheStatus() throws Exception {
        // Status 3 is not success for pacing, so it returns as the error code.
        assertEquals(Integer.valueOf(3), outcome(3, r -> WarplyManager.setPacingDetails(new PacingCalculateRequest().setSteps(42), r)));
        assertEquals("{\"action\":\"save_pacing\",\"steps\":42}", sent("/api/context").toString());
    }

    public static class Subscriber {
        /**
         * The test thread polls this list while events may be added from whichever thread posts
         * them.
         */
        public final List<WarplyEventBusManager> campaignEvents = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(WarplyEventBusManager event) {
            // Events that carry a Dynatrace event are skipped, so the list holds only campaign
            // events.
            if (event.getDynatraceEvent() == null) {
                campaignEvents.add(event);
            }
        }
    }

    @Test
    public void getSingleCampaignPostsTheReloadedCampaignsOnlyAfterTheyLoad() throws Exception {
        Subscriber subscriber = new Subscriber();
        EventBus.getDefault().register(subscriber);
        try {
            // Clears the cached campaigns so the call has to load them again.
            WarplyManagerHelper.setCampaignList(null);
            // The session GET gets 404 and the campaigns reload gets HTTP 500, so this first round
            // posts no event.
            replyStatus(404);
            replyStatus(500);
            WarplyManager.getSingleCampaign("s-0");
            assertEquals("GET", take("/api/session/s-0").getMethod());
            // The campaigns were still requested even though the session call failed.
            sent("/api/campaigns");

            reply("{\"status\":1}");
            // The campaigns reply is sorted by sorting (A2, B1); the empty personalized reply
            // follows it.
            reply(list(camp("A", 2, "", "{}"), camp("B", 1, "", "{}")));
            reply(list());
            WarplyManager.getSingleCampaign("s-1");
            take("/api/session/s-1");
            waitFor(() -> !subscriber.campaignEvents.isEmpty());
            // Exactly one event arrives, which shows the failed first round posted nothing.
            assertEquals(1, subscriber.campaignEvents.size());
            // The posted campaigns are sorted, B (sorting 1) before A (sorting 2).
            assertEquals("B,A", uuids(subscriber.campaignEvents.get(0).getCampaigns()));
        } finally {
            // Unregistering in finally keeps the subscriber off the shared default bus for later
            // tests, even when an assertion fails.
            EventBus.getDefault().unregister(subscriber);
        }
    }
}

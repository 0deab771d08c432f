/*
 * Tests each WarplyManager read call against a queued reply, checking one field parsed from the
 * result and the exact body sent to /api/context. Most replies hold two items, the first with
 * little more than an id, so sparse items must still parse. Other cases cover a consumer reply
 * without a result, contact passing the reply through, couponsets being cached in
 * WarplyManagerHelper, and status or HTTP failures reaching the callback as error codes.
 */
package ly.warp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.GregorianCalendar;

import ly.warp.sdk.io.models.AddressList;
import ly.warp.sdk.io.models.CardList;
import ly.warp.sdk.io.models.Consumer;
import ly.warp.sdk.io.models.ContentList;
import ly.warp.sdk.io.models.Coupon;
import ly.warp.sdk.io.models.CouponList;
import ly.warp.sdk.io.models.CouponsetsList;
import ly.warp.sdk.io.models.MerchantCategoriesList;
import ly.warp.sdk.io.models.MerchantList;
import ly.warp.sdk.io.models.PacingDetails;
import ly.warp.sdk.io.models.PointsList;
import ly.warp.sdk.io.models.ProductList;
import ly.warp.sdk.io.models.SharingList;
import ly.warp.sdk.io.models.TagsCategoriesList;
import ly.warp.sdk.io.models.TagsList;
import ly.warp.sdk.io.models.TransactionsList;
import ly.warp.sdk.io.request.PacingDetailsRequest;
import ly.warp.sdk.io.request.WarplyConsumerRequest;
import ly.warp.sdk.io.request.WarplyContactRequest;
import ly.warp.sdk.io.request.WarplyContentRequest;
import ly.warp.sdk.io.request.WarplyGetAddressRequest;
import ly.warp.sdk.io.request.WarplyGetCardsRequest;
import ly.warp.sdk.io.request.WarplyGetCouponsetsRequest;
import ly.warp.sdk.io.request.WarplyMerchantCategoriesRequest;
import ly.warp.sdk.io.request.WarplyPointHistoryRequest;
import ly.warp.sdk.io.request.WarplyProductsRequest;
import ly.warp.sdk.io.request.WarplySharingHistoryRequest;
import ly.warp.sdk.io.request.WarplyTagsCategoriesRequest;
import ly.warp.sdk.io.request.WarplyTagsRequest;
import ly.warp.sdk.io.request.WarplyTransactionHistoryRequest;
import ly.warp.sdk.io.request.WarplyUserCouponsRequest;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.managers.WarplyManager;

import org.json.JSONObject;
import org.junit.Test;

public class ReadingTest extends WarplyTestBase {

    /** Queues a status 1 reply whose result is these items; quotes may be written as '. */
    private void replyList(String... items) {
        // Every ' becomes ", so an item cannot contain a literal apostrophe.
        reply(("{'status':1,'result':[" + String.join(",", items) + "]}").replace('\'', '"'));
    }

    /** The body sent to this path, with ' for quotes. */
    private String body(String path) throws Exception {
        // The reverse swap lets the expected bodies below be written with single quotes.
        return sent(path).toString().replace('"', '\'');
    }

    @Test
    public void getProducts() throws Exception {
        replyList("{'uuid':'p1'}", "{'uuid':'p2','name':'Mug','points':'25'}");
        Rec<ProductList> r = new Rec<>();
        WarplyManager.getProducts(new WarplyProductsRequest(), r);
        // The size of 2 shows that the first item, which has only a uuid, was kept.
        assertEquals(2, r.ok().size());
        assertEquals("Mug 25", r.result.get(1).getName() + " " + r.result.get(1).getPoints());
        assertEquals("{'products':{'action':'get_products'}}", body("/api/context"));
    }

    @Test
    public void getMerchants() throws Exception {
        replyList("{'uuid':'m1'}", "{'uuid':'m2','name':'Cafe','img_preview':'i.png'}");
        Rec<MerchantList> r = new Rec<>();
        // A null request is accepted and yields a body with multilingual false.
        WarplyManager.getMerchants(null, r);
        assertEquals("Cafe i.png", r.ok().get(1).getName() + " " + r.result.get(1).getImgPreview());
        assertEquals("{'shops':{'action':'get_merchants','multilingual':false}}", body("/api/context"));
    }

    @Test
    public void getMerchantsMultilingual() throws Exception {
        replyList("{'uuid':'m1'}", "{'uuid':'m2'}");
        Rec<MerchantList> r = new Rec<>();
        // The multilingual variant sends the same action with multilingual true.
        WarplyManager.getMerchantsMultilingual(null, r);
        assertEquals("m2", r.ok().get(1).getUuid());
        assertEquals("{'shops':{'action':'get_merchants','multilingual':true}}", body("/api/context"));
    }

    @Test
    public void getContent() throws Exception {
        replyList("{'uuid':'c1'}", "{'uuid':'c2','title':'News','body':'Text'}");
        Rec<ContentList> r = new Rec<>();
        WarplyManager.getContent(new WarplyContentRequest(), r);
        assertEquals("News Text", r.ok().get(1).getTitle() + " " + r.result.get(1).getBody());
        assertEquals("{'content':{'action':'get_content'}}", body("/api/context"));
    }

    @Test
    public void getMerchantCategories() throws Exception {
        replyList("{'uuid':'mc1'}", "{'uuid':'mc2','name':'Food'}");
        Rec<MerchantCategoriesList> r = new Rec<>();
        WarplyManager.getMerchantCategories(new WarplyMerchantCategoriesRequest(), r);
        assertEquals("Food", r.ok().get(1).getName());
        assertEquals("{'shops':{'action':'get_merchant_categories'}}", body("/api/context"));
    }

    @Test
    public void getTagsCategories() throws Exception {
        replyList("{'uuid':'tc1'}", "{'uuid':'tc2','name':'Season'}");
        Rec<TagsCategoriesList> r = new Rec<>();
        WarplyManager.getTagsCategories(new WarplyTagsCategoriesRequest(), r);
        assertEquals("Season", r.ok().get(1).getName());
        assertEquals("{'tags':{'action':'get_tags_categories'}}", body("/api/context"));
    }

    @Test
    public void getTags() throws Exception {
        replyList("{'uuid':'t1'}", "{'uuid':'t2','name':'Summer','category_uuid':'tc2'}");
        Rec<TagsList> r = new Rec<>();
        WarplyManager.getTags(new WarplyTagsRequest(), r);
        assertEquals("Summer tc2", r.ok().get(1).getName() + " " + r.result.get(1).getCategoryUuid());
        assertEquals("{'tags':{'action':'get_tags'}}", body("/api/context"));
    }

    @Test
    public void sendContactPassesTheReplyItself() throws Exception {
        // The extra ticket field shows the callback gets the reply itself rather than a parsed
        // model.
        reply("{\"status\":1,\"ticket\":7}");
        Rec<JSONObject> r = new Rec<>();
        WarplyManager.sendContact(new WarplyContactRequest().setName("Ann").setEmail("a@b.c").setMessage("Hi"), r);
        assertEquals(7, r.ok().getInt("ticket"));
        assertEquals("{'contact':{'action':'send_contact','name':'Ann','email':'a@b.c','message':'Hi'}}", body("/api/context"));
    }

    @Test
    public void getConsumerReadsResultAndFailsWithoutIt() throws Exception {
        reply("{\"status\":1,\"result\":{\"uuid\":\"u1\",\"msisdn\":\"690\",\"profile_metadata\":{\"steps_enabled\":true}}}");
        // The second reply has status 1 but no result, for the second getConsumer call.
        reply("{\"status\":1}");
        Rec<Consumer> r = new Rec<>();
        WarplyManager.getConsumer(new WarplyConsumerRequest(), r);
        assertEquals("690", r.ok().getMsisdn());
        // Profile metadata comes back as a string, so it is parsed again before its flag is read.
        assertEquals(true, new JSONObject(r.result.getProfileMetadata()).getBoolean("steps_enabled"));
        // The consumer body is flat, not wrapped in an object.
        assertEquals("{'action':'get_consumer'}", body("/api/context"));
        Rec<Consumer> empty = new Rec<>();
        WarplyManager.getConsumer(new WarplyConsumerRequest(), empty);
        // A reply without a result fails with code 2 even though its status is 1.
        assertEquals(2, empty.failed());
    }

    @Test
    public void getCards() throws Exception {
        replyList("{'uuid':'k1'}", "{'uuid':'k2','number':'4111','holder':'Ann'}");
        Rec<CardList> r = new Rec<>();
        WarplyManager.getCards(new WarplyGetCardsRequest(), r);
        assertEquals("4111 Ann", r.ok().get(1).getNumber() + " " + r.result.get(1).getHolder());
        assertEquals("{'cards':{'action':'get_cards'}}", body("/api/context"));
    }

    @Test
    public void getUserCoupons() throws Exception {
        replyList("{'coupon':'A1'}", "{'coupon':'B2','couponset_uuid':'cs2','status':1,'expiration':'2030-01-02 03:04:05'}");
        Rec<CouponList> r = new Rec<>();
        WarplyManager.getUserCoupons(new WarplyUserCouponsRequest(), r);
        Coupon c = r.ok().get(1);
        assertEquals("B2 cs2 1", c.getCoupon() + " " + c.getCouponsetUuid() + " " + c.getStatus());
        // The timestamp is read as local time. In GregorianCalendar, month 0 is January, so this
        // is 2030-01-02 03:04:05.
        assertEquals(new GregorianCalendar(2030, 0, 2, 3, 4, 5).getTime(), c.getExpirationDate());
        assertEquals("{'coupon':{'action':'user_coupons'}}", body("/api/context"));
    }

    @Test
    public void getTransactionHistory() throws Exception {
        replyList("{'uuid':'x1'}", "{'uuid':'x2','amount':'9.5','merchant_uuid':'m2'}");
        Rec<TransactionsList> r = new Rec<>();
        WarplyManager.getTransactionHistory(new WarplyTransactionHistoryRequest(), r);
        assertEquals("9.5 m2", r.ok().get(1).getAmount() + " " + r.result.get(1).getMerchantUuid());
        // Transaction history, point history and addresses send flat bodies.
        assertEquals("{'action':'get_transaction_history'}", body("/api/context"));
    }

    @Test
    public void getPointHistory() throws Exception {
        replyList("{'points':'1'}", "{'points':'40','points_cause':'purchase'}");
        Rec<PointsList> r = new Rec<>();
        WarplyManager.getPointHistory(new WarplyPointHistoryRequest(), r);
        assertEquals("40 purchase", r.ok().get(1).getPoints() + " " + r.result.get(1).getPointsCause());
        assertEquals("{'action':'get_point_history'}", body("/api/context"));
    }

    @Test
    public void getAddressList() throws Exception {
        replyList("{'uuid':'a1'}", "{'uuid':'a2','city':'Athens','postal_code':'10558'}");
        Rec<AddressList> r = new Rec<>();
        WarplyManager.getAddressList(new WarplyGetAddressRequest(), r);
        assertEquals("Athens 10558", r.ok().get(1).getCity() + " " + r.result.get(1).getPostalCode());
        assertEquals("{'action':'get_addresses'}", body("/api/context"));
    }

    @Test
    public void getCouponsetsCachesTheList() throws Exception {
        replyList("{'uuid':'cs1'}", "{'uuid':'cs2','name':'Coffee'}");
        Rec<CouponsetsList> r = new Rec<>();
        WarplyManager.getCouponsets(new WarplyGetCouponsetsRequest().setLanguage("el"), r);
        assertEquals("Coffee", r.ok().get(1).getName());
        // assertSame shows the helper caches the very list passed to the callback, not an equal
        // copy.
        assertSame(r.result, WarplyManagerHelper.getCouponsets());
        assertEquals("{'coupon':{'action':'get_couponsets','language':'el'}}", body("/api/context"));
    }

    @Test
    public void getSharingHistory() throws Exception {
        replyList("{'sharing_id':'s1'}", "{'sharing_id':'s2','msisdn':'690','status':'accepted'}");
        Rec<SharingList> r = new Rec<>();
        WarplyManager.getSharingHistory(new WarplySharingHistoryRequest(), r);
        assertEquals("690 accepted", r.ok().get(1).getMsisdn() + " " + r.result.get(1).getStatus());
        assertEquals("{'coupon':{'action':'sharing_history'}}", body("/api/context"));
    }

    @Test
    public void getPacingDetails() throws Exception {
        // Pacing returns a single result object rather than a list.
        reply("{\"status\":1,\"result\":{\"steps\":1200,\"goal\":5000}}");
        Rec<PacingDetails> r = new Rec<>();
        WarplyManager.getPacingDetails(new PacingDetailsRequest(), r);
        assertEquals(1200, r.ok().getSteps());
        assertEquals(5000, r.result.getGoal());
        assertEquals("{'action':'get_pacing'}", body("/api/context"));
    }

    @Test
    public void hookPassesOtherStatusesAndFailuresOn() throws Exception {
        // Queued in loop order: the reply with status 4 is used by the first call and the HTTP 500
        // by the second.
        reply("{\"status\":4}");
        replyStatus(500);
        for (int code : new int[]{4, 500}) {
            Rec<ProductList> r = new Rec<>();
            WarplyManager.getProducts(null, r);
            // A non-1 status and an HTTP error both reach the callback as that number.
            assertEquals(code, r.failed());
        }
    }
}

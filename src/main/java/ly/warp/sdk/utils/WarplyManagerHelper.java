/*
 * Holds the last loaded consumer, merchants, couponsets, campaign, carousel and coupon lists in
 * static fields shared across the whole process; setters replace the reference and getters hand
 * back that same object, with no copying or locking. The loyalty campaign list differs: it is one
 * final list that callers fill and clear in place.
 */
package ly.warp.sdk.utils;

import java.util.ArrayList;

import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.Consumer;
import ly.warp.sdk.io.models.CouponList;
import ly.warp.sdk.io.models.CouponsetsList;
import ly.warp.sdk.io.models.MerchantList;

/**
 * Keeps what WarplyManager loaded last, for the app to read; null until it is loaded.
 */
public class WarplyManagerHelper {

    private static Consumer mConsumer;
    private static MerchantList mMerchantList;
    private static CouponsetsList mCouponsets;
    private static ArrayList<Campaign> mCampaignList;
    private static ArrayList<Campaign> mCarouselList;
    private static CouponList mCouponList;
    /**
     * Never replaced, only emptied, so a reference obtained earlier stays valid and sees later
     * clears and additions.
     */
    private static final ArrayList<Campaign> mCCMSLoyaltyCampaigns = new ArrayList<>();

    public static void setConsumerInternal(Consumer consumer) {
        mConsumer = consumer;
    }

    public static Consumer getConsumerInternal() {
        return mConsumer;
    }

    public static void setMerchantList(MerchantList merchantList) {
        mMerchantList = merchantList;
    }

    public static MerchantList getMerchantList() {
        return mMerchantList;
    }

    public static void setCouponsets(CouponsetsList couponsets) {
        mCouponsets = couponsets;
    }

    public static CouponsetsList getCouponsets() {
        return mCouponsets;
    }

    public static void setCampaignList(ArrayList<Campaign> campaignList) {
        mCampaignList = campaignList;
    }

    public static ArrayList<Campaign> getCampaignList() {
        return mCampaignList;
    }

    public static void setCarouselList(ArrayList<Campaign> carouselList) {
        mCarouselList = carouselList;
    }

    public static ArrayList<Campaign> getCarouselList() {
        return mCarouselList;
    }

    public static void setCouponList(CouponList couponList) {
        mCouponList = couponList;
    }

    public static CouponList getCouponList() {
        return mCouponList;
    }

    /**
     * Returns the live list itself; the test adds to it directly, and logout is expected to leave
     * it empty.
     */
    public static ArrayList<Campaign> getCCMSLoyaltyCampaigns() {
        return mCCMSLoyaltyCampaigns;
    }

    public static void clearCCMSLoyaltyCampaigns() {
        mCCMSLoyaltyCampaigns.clear();
    }
}

/*
 * Static entry points that turn typed request objects into server calls through
 * Warply.postReceiveMicroappData and report back through a caller-supplied CallbackReceiver. Many
 * calls share one recovery path: an onFailure code of 401 triggers refreshToken, and a refreshed
 * status of 1 re-invokes the same public method with the same request and receiver, while any
 * other outcome goes straight to the caller. Sign-in flows chain login or register into authorize
 * and then tokenAuthorize, or store values directly as verifyTicket and getCosmoteUser do, keeping
 * client and token values in WarplyDBHelper, which logout and a 401 on refresh clear. Many paths
 * post analytics models on the default EventBus, and methods that start their own thread or
 * AsyncTask mostly hop back to the main looper before calling the receiver.
 */
package ly.warp.sdk.utils.managers;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ly.warp.sdk.Warply;
import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.io.callbacks.AddressHook;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.callbacks.CardsHook;
import ly.warp.sdk.io.callbacks.ContactHook;
import ly.warp.sdk.io.callbacks.ContentHook;
import ly.warp.sdk.io.callbacks.CouponsHook;
import ly.warp.sdk.io.callbacks.CouponsetsHook;
import ly.warp.sdk.io.callbacks.MerchantCategoriesHook;
import ly.warp.sdk.io.callbacks.MerchantsHook;
import ly.warp.sdk.io.callbacks.NewCampaignsHook;
import ly.warp.sdk.io.callbacks.PacingDetailsHook;
import ly.warp.sdk.io.callbacks.PointsHook;
import ly.warp.sdk.io.callbacks.ProductsHook;
import ly.warp.sdk.io.callbacks.SharingHook;
import ly.warp.sdk.io.callbacks.TagsCategoriesHook;
import ly.warp.sdk.io.callbacks.TagsHook;
import ly.warp.sdk.io.callbacks.TransactionsHook;
import ly.warp.sdk.io.models.AddressList;
import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.Card;
import ly.warp.sdk.io.models.CardList;
import ly.warp.sdk.io.models.Consumer;
import ly.warp.sdk.io.models.ContentList;
import ly.warp.sdk.io.models.Coupon;
import ly.warp.sdk.io.models.CouponList;
import ly.warp.sdk.io.models.Couponset;
import ly.warp.sdk.io.models.CouponsetsList;
import ly.warp.sdk.io.models.LoyaltySDKDynatraceEventModel;
import ly.warp.sdk.io.models.MerchantCategoriesList;
import ly.warp.sdk.io.models.MerchantList;
import ly.warp.sdk.io.models.PacingDetails;
import ly.warp.sdk.io.models.PointsList;
import ly.warp.sdk.io.models.ProductList;
import ly.warp.sdk.io.models.SharingList;
import ly.warp.sdk.io.models.TagsCategoriesList;
import ly.warp.sdk.io.models.TagsList;
import ly.warp.sdk.io.models.TransactionsList;
import ly.warp.sdk.io.models.WarplyPacingEventModel;
import ly.warp.sdk.io.request.CosmoteCouponSharingRequest;
import ly.warp.sdk.io.request.CosmotePostEventRequest;
import ly.warp.sdk.io.request.CosmoteRetrieveSharingRequest;
import ly.warp.sdk.io.request.CosmoteSharingRequest;
import ly.warp.sdk.io.request.CosmoteSubmitOrderRequest;
import ly.warp.sdk.io.request.PacingCalculateRequest;
import ly.warp.sdk.io.request.PacingDetailsRequest;
import ly.warp.sdk.io.request.WarplyAddAddressRequest;
import ly.warp.sdk.io.request.WarplyAddCardRequest;
import ly.warp.sdk.io.request.WarplyAuthorizeRequest;
import ly.warp.sdk.io.request.WarplyChangePasswordRequest;
import ly.warp.sdk.io.request.WarplyConsumerRequest;
import ly.warp.sdk.io.request.WarplyContactRequest;
import ly.warp.sdk.io.request.WarplyContentRequest;
import ly.warp.sdk.io.request.WarplyCosmoteUserRequest;
import ly.warp.sdk.io.request.WarplyDeleteAddressRequest;
import ly.warp.sdk.io.request.WarplyDeleteCardRequest;
import ly.warp.sdk.io.request.WarplyEditAddressRequest;
import ly.warp.sdk.io.request.WarplyEditConsumerRequest;
import ly.warp.sdk.io.request.WarplyForgotPasswordRequest;
import ly.warp.sdk.io.request.WarplyGetAddressRequest;
import ly.warp.sdk.io.request.WarplyGetCampaignsRequest;
import ly.warp.sdk.io.request.WarplyGetCardsRequest;
import ly.warp.sdk.io.request.WarplyGetCouponsetsRequest;
import ly.warp.sdk.io.request.WarplyIntegrationRequest;
import ly.warp.sdk.io.request.WarplyLoginRequest;
import ly.warp.sdk.io.request.WarplyMerchantCategoriesRequest;
import ly.warp.sdk.io.request.WarplyMerchantsRequest;
import ly.warp.sdk.io.request.WarplyPointHistoryRequest;
import ly.warp.sdk.io.request.WarplyProductsRequest;
import ly.warp.sdk.io.request.WarplyRedeemCouponRequest;
import ly.warp.sdk.io.request.WarplyRedeemProductRequest;
import ly.warp.sdk.io.request.WarplyRefreshTokenRequest;
import ly.warp.sdk.io.request.WarplyRegisterRequest;
import ly.warp.sdk.io.request.WarplyRequestOTPRequest;
import ly.warp.sdk.io.request.WarplyResetPasswordRequest;
import ly.warp.sdk.io.request.WarplySharingHistoryRequest;
import ly.warp.sdk.io.request.WarplyTagsCategoriesRequest;
import ly.warp.sdk.io.request.WarplyTagsRequest;
import ly.warp.sdk.io.request.WarplyTokenAuthorizeRequest;
import ly.warp.sdk.io.request.WarplyTransactionHistoryRequest;
import ly.warp.sdk.io.request.WarplyUploadConsumerPhotoRequest;
import ly.warp.sdk.io.request.WarplyUserCouponsRequest;
import ly.warp.sdk.io.request.WarplyValidateCouponRequest;
import ly.warp.sdk.io.request.WarplyVerifyOTPRequest;
import ly.warp.sdk.io.request.WarplyVerifyTicketRequest;
import ly.warp.sdk.services.EventCampaignService;
import ly.warp.sdk.services.WarplyHealthService;
import ly.warp.sdk.utils.WarpJSONParser;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.WarplyProperty;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All Warply functionalities
 */
public class WarplyManager {

    /**
     * Posts the request's JSON to the 'products' microapp and hands the reply to a ProductsHook
     * built from the receiver and the request signature, so this method never calls the receiver
     * itself; parsing and success or failure reporting happen inside the hook. Like the other
     * microapp getters at the top of the class, it has no 401 refresh step, unlike the account
     * calls further down.
     */
    public static void getProducts(WarplyProductsRequest request, CallbackReceiver<ProductList> receiver) {
        // A null request is replaced with a freshly constructed one before toJson and getSignature
        // are read from it, so callers may pass null and get whatever a default request carries.
        if (request == null) {
            request = new WarplyProductsRequest();
        }
        WarpUtils.log("************* WARPLY Microapp ********************");
        WarpUtils.log("[WARP Trace] Products Microapp is active");
        WarpUtils.log("**************************************************");
        request = request != null ? request : new WarplyProductsRequest();
        Warply.postReceiveMicroappData("products", request.toJson(), new ProductsHook(receiver, request.getSignature()));
    }

    /**
     * Same pattern as getProducts against the 'shops' microapp, with MerchantsHook reading the
     * reply into a MerchantList. getMerchantsMultilingual uses the same microapp and hook; the two
     * differ only in the request built when the argument is null.
     */
    public static void getMerchants(WarplyMerchantsRequest request, CallbackReceiver<MerchantList> receiver) {
        if (request == null) {
            request = new WarplyMerchantsRequest();
        }
        WarpUtils.log("************* WARPLY Microapp ********************");
        WarpUtils.log("[WARP Trace] Shops Microapp is active");
        WarpUtils.log("**************************************************");
        request = request != null ? request : new WarplyMerchantsRequest();

        Warply.postReceiveMicroappData("shops", request.toJson(), new MerchantsHook(receiver, request.getSignature()));
    }

    /**
     * Fetches from the 'content' microapp; the ContentHook wrapping the receiver produces the
     * ContentList. A null request falls back to a default WarplyContentRequest, as in the other
     * microapp getters.
     */
    public static void getContent(WarplyContentRequest request, CallbackReceiver<ContentList> receiver) {
        if (request == null) {
            request = new WarplyContentRequest();
        }
        WarpUtils.log("************* WARPLY Microapp ********************");
        WarpUtils.log("[WARP Trace] Content Microapp is active");
        WarpUtils.log("**************************************************");
        request = request != null ? request : new WarplyContentRequest();

        Warply.postReceiveMicroappData("content", request.toJson(), new ContentHook(receiver, request.getSignature()));
    }

    /**
     * Shares the 'shops' microapp with getMerchants, so what the server returns depends on the
     * body from WarplyMerchantCategoriesRequest.toJson, and MerchantCategoriesHook rather than
     * MerchantsHook reads the reply.
     */
    public static void getMerchantCategories(WarplyMerchantCategoriesRequest request, CallbackReceiver<MerchantCategoriesList> receiver) {
        if (request == null) {
            request = new WarplyMerchantCategoriesRequest();
        }
        WarpUtils.log("************* WARPLY Microapp ********************");
        WarpUtils.log("[WARP Trace] ShopCategories Microapp is active");
        WarpUtils.log("**************************************************");
        request = request != null ? request : new WarplyMerchantCategoriesRequest();


        Warply.postReceiveMicroappData("shops", request.toJson(), new MerchantCategoriesHook(receiver, request.getSignature()));
    }

    /**
     * Uses the 'tags' microapp, which getTags also targets; TagsCategoriesHook reads this reply,
     * and only the request type's JSON tells the two calls apart at the server.
     */
    public static void getTagsCategories(WarplyTagsCategoriesRequest request, CallbackReceiver<TagsCategoriesList> receiver) {
        if (request == null) {
            request = new WarplyTagsCategoriesRequest();
        }
        WarpUtils.log("************* WARPLY Microapp ********************");
        WarpUtils.log("[WARP Trace] TagsCategories Microapp is active");
        WarpUtils.log("**************************************************");
        request = request != null ? request : new WarplyTagsCategoriesRequest();


        Warply.postReceiveMicroappData("tags", request.toJson(), new TagsCategoriesHook(receiver, request.getSignature()));
    }

    /**
     * Companion to getTagsCategories on the same 'tags' microapp, with TagsHook parsing a
     * TagsList. Its log lines carry the same TagsCategories wording, so log output alone does not
     * distinguish the two calls.
     */
    public static void getTags(WarplyTagsRequest request, CallbackReceiver<TagsList> receiver) {
        if (request == null) {
            request = new WarplyTagsRequest();
        }
        WarpUtils.log("************* WARPLY Microapp ********************");
        WarpUtils.log("[WARP Trace] TagsCategories Microapp is active");
        WarpUtils.log("**************************************************");
        request = request != null ? request : new WarplyTagsRequest();


        Warply.postReceiveMicroappData("tags", request.toJson(), new TagsHook(receiver, request.getSignature()));
    }

    /**
     * Sends a contact payload to the 'contact' microapp; ContactHook delivers a JSONObject to the
     * receiver. As with the other microapp calls, a failure is never followed by a token refresh.
     */
    public static void sendContact(WarplyContactRequest request, CallbackReceiver<JSONObject> receiver) {

        if (request == null) {
            request = new WarplyContactRequest();
        }
        WarpUtils.log("************* WARPLY Microapp ********************");
        WarpUtils.log("[WARP Trace] Contact Microapp is active");
        WarpUtils.log("**************************************************");
        request = request != null ? request : new WarplyContactRequest();

        Warply.postReceiveMicroappData("contact", request.toJson(), new ContactHook(receiver, request.getSignature()));
    }

    /**
     * First step of the password sign-in chain: login, then authorize, then tokenAuthorize, each
     * started from the previous step's success callback, with the caller's receiver passed down to
     * whichever step ends the chain. Unlike the microapp getters, the request is not defaulted, so
     * it must be non-null for toJson to run.
     */
    public static void login(WarplyLoginRequest request, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Login Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Login Request is active");
        WarpUtils.log("**************************************************");
        // The flag passed as false here is the same one the profile and address calls pass as
        // true; the endpoint name 'login' selects the server action.
        Warply.postReceiveMicroappData(false, "login", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                // The login reply carries its own status; an absent status reads as 2, so the
                // receiver sees onFailure(2) rather than an exception. Any value other than 1 is
                // forwarded unchanged as the failure code.
                int status = result.optInt("status", 2);
                if (status == 1) {
                    // Client id and secret from the reply are stored before the authorize step
                    // starts; an absent key is stored as an empty string rather than skipped.
                    // These values stay stored even if a later step of the chain fails.
                    WarplyDBHelper.getInstance(Warply.getWarplyContext()).saveClientAccess(result.optString("client_id", ""), result.optString("client_secret", ""));

                    // The original login JSON and the login reply both go into the authorize
                    // request, and the same reply object is passed again as receivedData, which
                    // authorize later extends with the code it receives. isRegister false marks
                    // this as a plain login rather than register's autologin path.
                    WarplyManager.authorize(new WarplyAuthorizeRequest().setInitialData(request.toJson()).setAuthorizeData(result).setIsRegister(false), result, false, receiver);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * Second step of the chain: sends the combined login or register data to 'web_authorize' and
     * expects a 'code' field back. The code is written into receivedData, the JSONObject the first
     * step received, and that enriched object becomes the authorize data for tokenAuthorize, so
     * the token request sees the client values and the code together.
     */
    private static void authorize(WarplyAuthorizeRequest request, JSONObject receivedData, boolean isRegister, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Authorize Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Authorize Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData(false, "web_authorize", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                // The presence of 'code', not a status field, decides success; a reply without it
                // ends the chain with onFailure(2), and no tokens are stored although the client
                // credentials from the first step remain saved.
                if (result.has("code")) {
                    try {
                        // A JSONException while copying the code is only logged; the token step
                        // still runs with whatever receivedData holds at that point.
                        receivedData.putOpt("code", result.optString("code"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The isRegister value from the caller is carried on into the token request,
                    // so the last step is built with the same login-or-register marker as this
                    // one.
                    WarplyManager.tokenAuthorize(new WarplyTokenAuthorizeRequest().setAuthorizeData(receivedData).setIsRegister(isRegister), receiver);
                } else {
                    receiver.onFailure(2);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * Last step of the sign-in chain: exchanges the authorize data at the 'token' endpoint.
     * Success is judged by a 'token_type' key in the reply; the access and refresh tokens are
     * saved and the caller receives a new object holding only status 1 and message Success, never
     * the token values themselves.
     */
    private static void tokenAuthorize(WarplyTokenAuthorizeRequest request, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Token Authorize Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Token Authorize Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData(false, "token", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                if (result.has("token_type")) {
                    // Absent token fields are saved as empty strings, matching how login stores
                    // absent client fields.
                    WarplyDBHelper.getInstance(Warply.getWarplyContext()).saveAuthAccess(result.optString("access_token", ""), result.optString("refresh_token", ""));
                    JSONObject newResult = new JSONObject();

                    try {
                        newResult.putOpt("status", 1);
                        newResult.putOpt("message", "Success");

                        receiver.onSuccess(newResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        receiver.onFailure(2);
                    }
                } else {
                    // A reply without 'token_type' fails with 2 and leaves the stored token pair
                    // untouched.
                    receiver.onFailure(2);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * Obtains new tokens from the same 'token' endpoint as tokenAuthorize; every caller here
     * passes a fresh no-argument WarplyRefreshTokenRequest, so its toJson alone shapes the
     * refresh. The success result has the same status-1 shape that each 401 handler checks before
     * retrying, and the new tokens are already written when that check runs.
     */
    private static void refreshToken(WarplyRefreshTokenRequest request, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Refresh Authorize Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Refresh Authorize Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData(false, "token", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                // As in tokenAuthorize, the 'token_type' key is the success test; the new pair
                // overwrites the stored one before the analytics event and the receiver run, so
                // the stored tokens are already replaced when a caller retries.
                if (result.has("token_type")) {
                    WarplyDBHelper.getInstance(Warply.getWarplyContext()).saveAuthAccess(result.optString("access_token", ""), result.optString("refresh_token", ""));
                    JSONObject newResult = new JSONObject();

                    try {
                        newResult.putOpt("status", 1);
                        newResult.putOpt("message", "Success");

                        // The success event is posted before the receiver is called, so EventBus
                        // subscribers see it ahead of any retried request started from the
                        // receiver.
                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                        eventAnalytics.setEventName("custom_success_refresh_token_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                        receiver.onSuccess(newResult);
                    } catch (JSONException e) {
                        e.printStackTrace();

                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                        eventAnalytics.setEventName("custom_error_refresh_token_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                        receiver.onFailure(2);
                    }
                } else {

                    LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                    eventAnalytics.setEventName("custom_error_refresh_token_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                    // A reply without token_type produces the error event and failure 2 but,
                    // unlike a transport 401, leaves the stored credentials in place.
                    receiver.onFailure(2);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // Every transport failure posts the refresh error event first, whatever its code,
                // before the 401 check below.
                LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                eventAnalytics.setEventName("custom_error_refresh_token_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                // A 401 from the refresh itself removes both the stored auth tokens and the client
                // credentials before the failure is reported, so later calls start from a
                // logged-out state. Any other failure is reported with the credentials kept.
                if (errorCode == 401) {
                    WarplyDBHelper.getInstance(Warply.getWarplyContext()).deleteAuth();
                    WarplyDBHelper.getInstance(Warply.getWarplyContext()).deleteClient();
                }
                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * Registers a user at 'register'. With autologin on, a status-1 reply continues into the same
     * authorize and tokenAuthorize chain as login, marked with isRegister true; with autologin
     * off, nothing is stored and the caller just gets a synthetic status-1 result. The request
     * must be non-null, since toJson and getAutologin are called on it.
     */
    public static void register(WarplyRegisterRequest request, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Register Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Register Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData(false, "register", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);
                if (status == 1) {
                    // getAutologin decides whether client credentials are stored at all; without
                    // it the client id and secret in the reply are discarded.
                    if (request.getAutologin()) {
                        WarplyDBHelper.getInstance(Warply.getWarplyContext()).saveClientAccess(result.optString("client_id", ""), result.optString("client_secret", ""));

                        WarplyManager.authorize(new WarplyAuthorizeRequest().setInitialData(request.toJson()).setAuthorizeData(result).setIsRegister(true), result, true, receiver);
                    } else {
                        JSONObject newResult = new JSONObject();

                        try {

                            newResult.putOpt("status", 1);
                            newResult.putOpt("message", "Success");

                            receiver.onSuccess(newResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            receiver.onFailure(2);
                        }
                    }
                } else {
                    // A non-1 status from register is forwarded unchanged as the failure code,
                    // whether or not autologin was requested.
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * Loads the current user's profile from the 'context' endpoint and wraps the nested 'result'
     * object in a Consumer. On a 401 it refreshes tokens and calls itself again with the same
     * request and receiver; that retry is a full new call, so it passes through all of these
     * checks from the start.
     */
    public static void getConsumer(WarplyConsumerRequest request, CallbackReceiver<Consumer> receiver) {
        WarpUtils.log("************* WARPLY Consumer Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Consumer Request is active");
        WarpUtils.log("**************************************************");
        // The 'context' endpoint is shared by many calls in this class; each request type's JSON
        // tells the server which action is meant.
        Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);
                if (status == 1) {

                    // The success event is posted as soon as status is 1, before the nested result
                    // is checked, so a status-1 reply lacking 'result' still records success yet
                    // reaches the receiver as onFailure(2).
                    LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                    eventAnalytics.setEventName("custom_success_profile_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                    // Only the nested 'result' object becomes the Consumer; the outer status
                    // wrapper is dropped at this point.
                    result = result.optJSONObject("result");

                    if (result == null) {
                        receiver.onFailure(2);
                        return;
                    }

                    receiver.onSuccess(new Consumer(result));
                } else {

                    LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                    eventAnalytics.setEventName("custom_error_profile_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // A 401 posts no profile error event here; refreshToken posts its own success or
                // error event, and the retried call posts the profile event once it gets an
                // answer.
                if (errorCode == 401) {
                    // The refresh callback checks the synthetic status from refreshToken, which is
                    // 1 only after new tokens were stored; any other status or code ends the call
                    // without a retry.
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);
                            if (status == 1) {
                                WarplyManager.getConsumer(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {

                    // Only non-401 transport failures post the profile error event before the code
                    // is forwarded.
                    LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                    eventAnalytics.setEventName("custom_error_profile_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Clears the session locally without any server call: the non-telco flag and user tag are
     * reset, the helper's CCMS loyalty campaigns are cleared, and both the auth tokens and client
     * credentials are deleted. The receiver is called synchronously on the caller's thread with a
     * status-1 result.
     */
    public static void logout(CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Logout ********************");
        WarpUtils.log("[WARP Trace] WARPLY Logout is active");
        WarpUtils.log("**************************************************");

        WarpUtils.setUserNonTelco(Warply.getWarplyContext(), false);
        WarpUtils.setUserTag(Warply.getWarplyContext(), "");

        WarplyManagerHelper.clearCCMSLoyaltyCampaigns();

        // Deleting both stored pairs leaves later calls with no client or token values; the same
        // pair of deletes happens when a refresh itself fails with 401.
        WarplyDBHelper.getInstance(Warply.getWarplyContext()).deleteAuth();
        WarplyDBHelper.getInstance(Warply.getWarplyContext()).deleteClient();

        JSONObject newResult = new JSONObject();

        try {
            newResult.putOpt("status", 1);
            newResult.putOpt("message", "Success");

            LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
            eventAnalytics.setEventName("custom_success_logout_loyalty");

            EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

            receiver.onSuccess(newResult);
        } catch (JSONException e) {
            e.printStackTrace();

            LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
            eventAnalytics.setEventName("custom_error_logout_loyalty");

            EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

            receiver.onFailure(2);
        }
    }

    /**
     * Posts to 'change_password' with the flag true and passes the server's own reply to the
     * receiver when status is 1, rather than a synthetic result. A 401 leads to refreshToken and a
     * rerun of changePassword with the same request object.
     */
    public static void changePassword(WarplyChangePasswordRequest request, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Change Password Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Change Password Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData(true, "change_password", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);
                if (status == 1) {
                    receiver.onSuccess(result);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);
                            if (status == 1) {
                                WarplyManager.changePassword(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Writes profile changes through the same 'context' endpoint that getConsumer reads from, with
     * the request body deciding the action. The raw reply is returned on status 1; the consumer
     * cached in WarplyManagerHelper is not updated by this method, so getConsumer has to run again
     * to see the change.
     */
    public static void editConsumer(WarplyEditConsumerRequest request, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Edit Consumer Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Edit Consumer Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);
                if (status == 1) {
                    receiver.onSuccess(result);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);
                            if (status == 1) {
                                WarplyManager.editConsumer(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Sends the photo request to 'handle_image' with the flag false, unlike the other profile
     * calls, yet still treats a 401 as a cue to refresh tokens and resend the same request.
     */
    public static void uploadConsumerPhoto(WarplyUploadConsumerPhotoRequest request, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Upload Consumer Photo Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Upload Consumer Photo Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData(false, "handle_image", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);
                if (status == 1) {
                    receiver.onSuccess(result);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);
                            if (status == 1) {
                                WarplyManager.uploadConsumerPhoto(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Uses the overload that names the 'cards' microapp before the flag and endpoint. On status 1
     * the nested 'result' object becomes the Card handed to the receiver; an absent 'result' fails
     * with 2, and any other status is forwarded as the failure code.
     */
    public static void addCard(WarplyAddCardRequest request, CallbackReceiver<Card> receiver) {
        WarpUtils.log("************* WARPLY Add Card Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Add Card Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData("cards", true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);
                if (status == 1) {
                    result = result.optJSONObject("result");

                    if (result == null) {
                        receiver.onFailure(2);
                        return;
                    }

                    receiver.onSuccess(new Card(result));
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);
                            if (status == 1) {
                                WarplyManager.addCard(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * CardsHook parses the reply into a CardList and reports through the inner receiver defined
     * here, which forwards successes unchanged and intercepts 401 failures to refresh tokens and
     * rerun getCards. The hook is also given the request signature, as with the microapp getters.
     */
    public static void getCards(WarplyGetCardsRequest request, CallbackReceiver<CardList> receiver) {
        WarpUtils.log("************* WARPLY Get Cards Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Get Cards Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData("cards", true, "context", request.toJson(), new CardsHook(new CallbackReceiver<CardList>() {
            @Override
            public void onSuccess(CardList result) {
                receiver.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);
                            if (status == 1) {
                                WarplyManager.getCards(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        }, request.getSignature()));
    }

    /**
     * Same 'cards' microapp and 'context' endpoint as addCard; the raw reply is passed on when
     * status is 1, and anything else fails with the status value.
     */
    public static void deleteCard(WarplyDeleteCardRequest request, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Delete Card Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Delete Card Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData("cards", true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);
                if (status == 1) {

                    receiver.onSuccess(result);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);
                            if (status == 1) {
                                WarplyManager.deleteCard(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Signs a user in from a ticket at 'verify', running the whole exchange on a new single-thread
     * executor. Local user state is reset first, the returned client and token values are stored,
     * and the receiver is told on the main thread. Two further executors then load the profile and
     * the multilingual merchant list into WarplyManagerHelper; the receiver does not wait for
     * them, so cached profile data may still be loading when onSuccess runs.
     */
    public static void verifyTicket(WarplyVerifyTicketRequest request, CallbackReceiver<JSONObject> receiver) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            WarpUtils.log("************* WARPLY Verify Ticket Request ********************");
            WarpUtils.log("[WARP Trace] WARPLY Verify Ticket Request is active");
            WarpUtils.log("**************************************************");

            // The non-telco flag, user tag and CCMS campaigns are reset before the network call,
            // so a failed verification still leaves them cleared.
            WarpUtils.setUserNonTelco(Warply.getWarplyContext(), false);
            WarpUtils.setUserTag(Warply.getWarplyContext(), "");

            WarplyManagerHelper.clearCCMSLoyaltyCampaigns();

            Warply.postReceiveMicroappData(false, "verify", request.toJson(), new CallbackReceiver<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {

                    // This endpoint reports its outcome in a 'result' key rather than 'status'; an
                    // absent key reads as 2 and leads to the failure branch below.
                    int status = result.optInt("result", 2);
                    if (status == 1) {

                        JSONObject tokens = result.optJSONObject("tokens");

                        // All four stored values come from the nested 'tokens' object; without it
                        // nothing is stored and the receiver gets onFailure(2) on the main thread.
                        if (tokens != null) {
                            WarplyDBHelper.getInstance(Warply.getWarplyContext()).saveClientAccess(tokens.optString("client_id", ""), tokens.optString("client_secret", ""));
                            WarplyDBHelper.getInstance(Warply.getWarplyContext()).saveAuthAccess(tokens.optString("access_token", ""), tokens.optString("refresh_token", ""));

                            JSONObject newResult = new JSONObject();

                            try {
                                newResult.putOpt("status", 1);
                                newResult.putOpt("message", "Success");

                                LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                                eventAnalytics.setEventName("custom_success_login_loyalty");

                                EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                                // Posting through a main-looper Handler means the receiver runs on
                                // the main thread, not on the executor's thread; every outcome of
                                // this method uses the same hop.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        receiver.onSuccess(newResult);
                                    }
                                });
                            } catch (JSONException e) {

                                LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                                eventAnalytics.setEventName("custom_error_login_loyalty");

                                EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                                e.printStackTrace();

                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        receiver.onFailure(2);
                                    }
                                });
                            }

                            // The profile and merchant fetches start outside the try block, so
                            // they run even when building the success result failed and the
                            // receiver was sent onFailure(2).
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.execute(() -> {
                                WarplyManager.getConsumer(new WarplyConsumerRequest(), new CallbackReceiver<Consumer>() {
                                    @Override
                                    public void onSuccess(Consumer result) {
                                        WarplyManagerHelper.setConsumerInternal(result);

                                        if (result != null) {
                                            // Profile metadata is a JSON string; if it yields no
                                            // object or lacks 'nonTelco', the flag is set to
                                            // false, so it only becomes true when the profile says
                                            // so.
                                            JSONObject profMetadata = WarpJSONParser.getJSONFromString(result.getProfileMetadata());
                                            if (profMetadata != null && profMetadata.has("nonTelco")) {
                                                WarpUtils.setUserNonTelco(Warply.getWarplyContext(), profMetadata.optBoolean("nonTelco"));
                                            } else {
                                                WarpUtils.setUserNonTelco(Warply.getWarplyContext(), false);
                                            }
                                        }

                                        if (result != null) {
                                            JSONObject profMetadata = WarpJSONParser.getJSONFromString(result.getProfileMetadata());
                                            if (profMetadata != null) {
                                                // A 'badge' value becomes the user tag; without it
                                                // the tag keeps the empty value set before the
                                                // request.
                                                if (profMetadata.has("badge")) {
                                                    WarpUtils.setUserTag(Warply.getWarplyContext(), profMetadata.optString("badge"));
                                                }

                                                // The step-counting service is started only when
                                                // steps_enabled is true and isMyServiceRunning finds
                                                // no running instance, so a sign-in while the
                                                // service runs leaves it alone.
                                                if (profMetadata.has("steps_enabled") && profMetadata.optBoolean("steps_enabled")) {

                                                    if (!isMyServiceRunning(WarplyHealthService.class)) {

                                                        Intent stepsServiceIntent = new Intent(Warply.getWarplyContext(), WarplyHealthService.class);

                                                        // From API level 31 (Build.VERSION_CODES.S) on, the
                                                        // service is launched through a one-shot immutable
                                                        // PendingIntent that AlarmManager fires one second
                                                        // later on the elapsed-realtime clock, waking the
                                                        // device if needed; API 26 to 30 call
                                                        // startForegroundService directly, and older
                                                        // versions a plain startService.
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                                            AlarmManager mgr = (AlarmManager) Warply.getWarplyContext().getSystemService(Context.ALARM_SERVICE);
                                                            PendingIntent pi = PendingIntent.getService(Warply.getWarplyContext(), 2002, stepsServiceIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                                                            mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, pi);
                                                        } else {
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                Warply.getWarplyContext().startForegroundService(stepsServiceIntent);
                                                            } else {
                                                                Warply.getWarplyContext().startService(stepsServiceIntent);
                                                            }
                                                        }

                                                        // The visible pacing event is posted only when a
                                                        // start was attempted, not on every sign-in with
                                                        // steps enabled.
                                                        WarplyPacingEventModel eventActiveOpen = new WarplyPacingEventModel();
                                                        eventActiveOpen.setVisible(true);
                                                        EventBus.getDefault().post(new WarplyEventBusManager(eventActiveOpen));
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Profile load failures are dropped; the sign-in result has
                                    // already been reported by then.
                                    @Override
                                    public void onFailure(int errorCode) {

                                    }
                                });
                            });

                            ExecutorService executor2 = Executors.newSingleThreadExecutor();
                            executor2.execute(() -> {
                                // The merchant list is requested with the multilingual flag and
                                // stored in WarplyManagerHelper; success or failure only emits an
                                // analytics event and never reaches this method's receiver.
                                WarplyManager.getMerchantsMultilingual(new WarplyMerchantsRequest().setIsMultilingual(true), new CallbackReceiver<MerchantList>() {
                                    @Override
                                    public void onSuccess(MerchantList result) {

                                        WarplyManagerHelper.setMerchantList(result);

                                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                                        eventAnalytics.setEventName("custom_success_shops_loyalty");

                                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));
                                    }

                                    @Override
                                    public void onFailure(int errorCode) {

                                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                                        eventAnalytics.setEventName("custom_error_shops_loyalty");

                                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));
                                    }
                                });
                            });
                        } else {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    receiver.onFailure(2);
                                }
                            });
                        }
                    } else {

                        // A non-1 result skips storage entirely and fails with that result value
                        // on the main thread.
                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                        eventAnalytics.setEventName("custom_error_login_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                receiver.onFailure(status);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int errorCode) {

                    // Transport failures, including 401, post the login error event and are
                    // forwarded as they are; there is no token refresh on this path.
                    LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                    eventAnalytics.setEventName("custom_error_login_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            receiver.onFailure(errorCode);
                        }
                    });
                }
            });
        });
    }

    /**
     * Fetches the user's coupons from the 'coupon' microapp through 'context'; CouponsHook parses
     * them into a CouponList and calls the inner receiver, which posts analytics and forwards, or
     * refreshes tokens and reruns on 401. getUserCouponsWithCouponsets builds on this call.
     */
    public static void getUserCoupons(WarplyUserCouponsRequest request, CallbackReceiver<CouponList> receiver) {
        WarpUtils.log("************* WARPLY User Coupons Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY User Coupons Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData("coupon", true, "context", request.toJson(), new CouponsHook(new CallbackReceiver<CouponList>() {
            @Override
            public void onSuccess(CouponList result) {

                LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                eventAnalytics.setEventName("custom_success_user_coupons_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                receiver.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);
                            if (status == 1) {
                                WarplyManager.getUserCoupons(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    // Only non-401 failures produce the error event; a refresh failure is
                    // forwarded without one.
                    LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                    eventAnalytics.setEventName("custom_error_user_coupons_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                    receiver.onFailure(errorCode);
                }
            }
        }, request.getSignature()));
    }

    /**
     * Reads transaction history via 'context', with TransactionsHook turning the reply into a
     * TransactionsList. The inner receiver adds the usual 401 refresh and retry and posts no
     * analytics events.
     */
    public static void getTransactionHistory(WarplyTransactionHistoryRequest request, CallbackReceiver<TransactionsList> receiver) {
        WarpUtils.log("************* WARPLY Transaction History Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Transaction History Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData(true, "context", request.toJson(), new TransactionsHook(new CallbackReceiver<TransactionsList>() {
            @Override
            public void onSuccess(TransactionsList result) {

                receiver.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);
                            if (status == 1) {
                                WarplyManager.getTransactionHistory(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        }, request.getSignature()));
    }

    /**
     * Point history follows the same shape with PointsHook; when the refresh after a 401 returns a
     * status other than 1, that status becomes the failure code instead of a retry.
     */
    public static void getPointHistory(WarplyPointHistoryRequest request, CallbackReceiver<PointsList> receiver) {
        WarpUtils.log("************* WARPLY Point History Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Point History Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData(true, "context", request.toJson(), new PointsHook(new CallbackReceiver<PointsList>() {
            @Override
            public void onSuccess(PointsList result) {

                receiver.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);
                            if (status == 1) {
                                WarplyManager.getPointHistory(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        }, request.getSignature()));
    }

    /**
     * Adds an address through 'context'; status 1 passes the server reply on unchanged, and any
     * other status, including the default 2 for an absent field, becomes the failure code.
     */
    public static void addAddress(WarplyAddAddressRequest request, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Add Address Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Add Address Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);
                if (status == 1) {
                    receiver.onSuccess(result);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);
                            if (status == 1) {
                                WarplyManager.addAddress(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * AddressHook parses the address reply into an AddressList; failures other than 401 are
     * forwarded without analytics.
     */
    public static void getAddressList(WarplyGetAddressRequest request, CallbackReceiver<AddressList> receiver) {
        WarpUtils.log("************* WARPLY Get Address Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Get Address Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData(true, "context", request.toJson(), new AddressHook(new CallbackReceiver<AddressList>() {
            @Override
            public void onSuccess(AddressList result) {

                receiver.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);
                            if (status == 1) {
                                WarplyManager.getAddressList(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        }, request.getSignature()));
    }

    /**
     * Edits an address with the same status-1 test and 401 retry as addAddress; add, edit and
     * delete all post to 'context', so only their request bodies tell them apart.
     */
    public static void editAddress(WarplyEditAddressRequest request, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Edit Address Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Edit Address Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);
                if (status == 1) {
                    receiver.onSuccess(result);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);
                            if (status == 1) {
                                WarplyManager.editAddress(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Removes an address; the server's reply object is what the receiver gets on success.
     */
    public static void deleteAddress(WarplyDeleteAddressRequest request, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Delete Address Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Delete Address Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);
                if (status == 1) {
                    receiver.onSuccess(result);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);
                            if (status == 1) {
                                WarplyManager.deleteAddress(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Redeems a product through the 'transactions' microapp. No status check is made on success,
     * so any reply the transport delivers, whatever its status field, reaches onSuccess and has to
     * be inspected by the caller.
     */
    public static void redeemProduct(WarplyRedeemProductRequest request, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Redeem Product Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Redeem Product Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData("transactions", true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                receiver.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);
                            if (status == 1) {
                                WarplyManager.redeemProduct(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Starts a password reset at 'password_reset' with the flag false; failures go straight to the
     * receiver with no refresh attempt.
     */
    public static void forgotPassword(WarplyForgotPasswordRequest request, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Forgot Password Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Forgot Password Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData(false, "password_reset", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);
                if (status == 1) {
                    receiver.onSuccess(result);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * Posts to the same 'password_reset' endpoint as forgotPassword; the two are distinguished
     * only by their request bodies.
     */
    public static void resetPassword(WarplyResetPasswordRequest request, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Reset Password Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Reset Password Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData(false, "password_reset", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);
                if (status == 1) {
                    receiver.onSuccess(result);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * Calls the 'generate' endpoint with the flag false; status 1 returns the raw reply, and
     * failures are forwarded with no refresh step.
     */
    public static void requestOTP(WarplyRequestOTPRequest request, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Request OTP Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Request OTP Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData(false, "generate", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);
                if (status == 1) {
                    receiver.onSuccess(result);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * Sends the request to 'validate'; like requestOTP it uses the false flag, has no refresh step
     * and stores nothing, so a status-1 reply by itself saves no credentials.
     */
    public static void verifyOTP(WarplyVerifyOTPRequest request, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Verify OTP Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Verify OTP Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData(false, "validate", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);
                if (status == 1) {
                    receiver.onSuccess(result);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * Identical to getMerchants except that a null request becomes one with
     * setIsMultilingual(true); a caller-supplied request is sent as is, whatever its multilingual
     * setting. verifyTicket uses it to fill the cached merchant list.
     */
    public static void getMerchantsMultilingual(WarplyMerchantsRequest request, CallbackReceiver<MerchantList> receiver) {
        if (request == null) {
            request = new WarplyMerchantsRequest().setIsMultilingual(true);
        }
        WarpUtils.log("************* WARPLY Microapp ********************");
        WarpUtils.log("[WARP Trace] Shops Microapp is active");
        WarpUtils.log("**************************************************");
        request = request != null ? request : new WarplyMerchantsRequest().setIsMultilingual(true);

        Warply.postReceiveMicroappData("shops", request.toJson(), new MerchantsHook(receiver, request.getSignature()));
    }

    /**
     * Loads couponsets from the 'coupon' microapp with the short overload used by the microapp
     * getters, and there is no 401 refresh. On success the list is stored in WarplyManagerHelper
     * before the receiver runs, so the cache already holds the new list inside onSuccess. The
     * request must be non-null.
     */
    public static void getCouponsets(WarplyGetCouponsetsRequest request, CallbackReceiver<CouponsetsList> receiver) {
        WarpUtils.log("************* WARPLY Get Couponsets Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Get Couponsets Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData("coupon", request.toJson(), new CouponsetsHook(new CallbackReceiver<CouponsetsList>() {
            @Override
            public void onSuccess(CouponsetsList result) {

                LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                eventAnalytics.setEventName("custom_success_couponsets_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                WarplyManagerHelper.setCouponsets(result);

                receiver.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode) {

                LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                eventAnalytics.setEventName("custom_error_couponsets_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                receiver.onFailure(errorCode);
            }
        }, request.getSignature()));
    }

    /**
     * Runs on a fresh Thread and posts every receiver call to the main looper. A successful
     * refresh after a 401 calls redeemCoupon again, which starts another thread rather than
     * reusing this one.
     */
    public static void redeemCoupon(WarplyRedeemCouponRequest request, CallbackReceiver<JSONObject> receiver) {
        new Thread(() -> {

            WarpUtils.log("************* WARPLY Redeem Coupon Request ********************");
            WarpUtils.log("[WARP Trace] WARPLY Redeem Coupon Request is active");
            WarpUtils.log("**************************************************");
            Warply.postReceiveMicroappData("coupon", true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {

                    // This status read has no explicit default, so org.json returns 0 for an
                    // absent key and the caller gets onFailure(0), where most methods here would
                    // report 2.
                    int status = result.optInt("status");

                    if (status == 1) {

                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                        eventAnalytics.setEventName("custom_success_retrieve_coupon_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                        // Success and each failure branch in this method go through a main-looper
                        // Handler, so the receiver runs on the main thread whichever branch is
                        // taken.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                receiver.onSuccess(result);
                            }
                        });

                    } else {

                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                        eventAnalytics.setEventName("custom_error_retrieve_coupon_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                receiver.onFailure(status);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    // On a 401 no redeem error event is posted; refreshToken posts its own.
                    if (errorCode == 401) {
                        WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject result) {

                                int status = result.optInt("status", 2);
                                if (status == 1) {
                                    WarplyManager.redeemCoupon(request, receiver);
                                } else {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            receiver.onFailure(status);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(int errorCode) {

                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        receiver.onFailure(errorCode);
                                    }
                                });
                            }
                        });
                    } else {

                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                        eventAnalytics.setEventName("custom_error_retrieve_coupon_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                receiver.onFailure(errorCode);
                            }
                        });
                    }
                }
            });
        }).start();
    }

    /**
     * Like redeemProduct, passes any delivered reply through without looking at its status, so a
     * reply with a non-1 status arrives in onSuccess and must be judged from its contents.
     */
    public static void validateCoupon(WarplyValidateCouponRequest request, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Validate Coupon Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Validate Coupon Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData("coupon", true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                receiver.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);
                            if (status == 1) {
                                WarplyManager.validateCoupon(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Merges public campaigns from the 'campaigns' endpoint with personalized ones from
     * getCampaignsPersonalized, sorts them, stores them and a carousel subset in
     * WarplyManagerHelper, then filters a loyalty list that goes to the receiver on the main
     * thread. The work starts in an AsyncTask, but doInBackground only returns the shared list
     * object and onPostExecute adds nothing, so the receiver is the only way results reach the
     * caller.
     */
    public static void getCampaigns(WarplyGetCampaignsRequest request, CallbackReceiver<ArrayList<Campaign>> receiver) {
        WarpUtils.log("************* WARPLY Get Campaigns Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Get Campaigns Request is active");
        WarpUtils.log("**************************************************");

        // campaignLoyaltyList is created per call and captured by the callbacks; it is cleared and
        // refilled inside the personalized callback, and the object handed to the receiver is this
        // same list.
        ArrayList<Campaign> campaignLoyaltyList = new ArrayList<>();

        new AsyncTask<Void, ArrayList<Campaign>, ArrayList<Campaign>>() {
            @Override
            protected ArrayList<Campaign> doInBackground(Void... params) {

                Warply.postReceiveMicroappData("campaigns", false, "campaigns", request.toJson(), new NewCampaignsHook(new CallbackReceiver<ArrayList<Campaign>>() {
                    @Override
                    public void onSuccess(ArrayList<Campaign> result) {

                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                        eventAnalytics.setEventName("custom_success_campaigns_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                        // The personalized list is fetched only after the public list succeeds; if
                        // either fails, the caller gets that failure code and neither helper list
                        // is replaced.
                        WarplyManager.getCampaignsPersonalized(request, new CallbackReceiver<ArrayList<Campaign>>() {
                            @Override
                            public void onSuccess(ArrayList<Campaign> resultPersonalized) {

                                ArrayList<Campaign> newCampaignList = new ArrayList<>();
                                newCampaignList.clear();
                                newCampaignList.addAll(result);
                                newCampaignList.addAll(resultPersonalized);

                                // Campaigns are ordered by ascending getSorting; Collections.sort
                                // is stable, so equal values keep merged order with public
                                // campaigns before personalized ones. Example: public values 3, 1,
                                // 3 and a personalized 2 give 1, 2, then the two 3s in their
                                // public order.
                                Collections.sort(newCampaignList, (obj1, obj2) -> Integer.compare(obj1.getSorting(), obj2.getSorting()));

                                // The full sorted list, questionnaires and CCMS offers included,
                                // is what WarplyManagerHelper keeps; only the filtered list goes
                                // to the receiver.
                                WarplyManagerHelper.setCampaignList(newCampaignList);

                                campaignLoyaltyList.clear();
                                ArrayList<Campaign> campaignCarouselList = new ArrayList<>();
                                campaignCarouselList.clear();

                                for (Campaign camp : newCampaignList) {

                                    JSONObject campMetadata = WarpJSONParser.getJSONFromString(camp.getExtraFields());
                                    // Carousel membership is checked before the questionnaire
                                    // skip, so a questionnaire campaign with a 'carousel' key
                                    // still lands in the carousel list.
                                    if (campMetadata != null && campMetadata.has("carousel")) {
                                        campaignCarouselList.add(camp);
                                    }

                                    // Questionnaire campaigns never enter the loyalty list,
                                    // whatever their extra fields hold.
                                    if (camp.getOfferCategory().equals("questionnaire")) {
                                        continue;
                                    }

                                    try {
                                        JSONObject extraFields = WarpJSONParser.getJSONFromString(camp.getExtraFields());
                                        // A campaign joins the loyalty list when its extra fields
                                        // parse to an object that is empty or has neither
                                        // 'ccms_offer' nor 'type'. Examples: an empty object or
                                        // one holding only a carousel key is kept, one with a type
                                        // key is dropped, and a null from the parser drops the
                                        // campaign.
                                        if (extraFields != null && (extraFields.length() == 0 || (!extraFields.has("ccms_offer") && !extraFields.has("type")))) {
                                            campaignLoyaltyList.add(camp);
                                        }
                                    } catch (Exception e) {
                                        // Any exception while reading the extra fields keeps the
                                        // campaign rather than dropping it.
                                        campaignLoyaltyList.add(camp);
                                    }
                                }

                                WarplyManagerHelper.setCarouselList(campaignCarouselList);

                                // The LinkedHashSet removes duplicates as defined by Campaign's
                                // equals and hashCode while keeping the sorted order of first
                                // occurrences; the list is then refilled from it in that order.
                                Set<Campaign> set = new LinkedHashSet<>(campaignLoyaltyList);
                                campaignLoyaltyList.clear();
                                campaignLoyaltyList.addAll(set);

                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        receiver.onSuccess(campaignLoyaltyList);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                // A personalized-list failure is forwarded directly, not through
                                // the main-thread Handler used for success.
                                receiver.onFailure(errorCode);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int errorCode) {

                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                        eventAnalytics.setEventName("custom_error_campaigns_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                        receiver.onFailure(errorCode);
                    }
                }, request.getSignature()));

                return campaignLoyaltyList;
            }

            @Override
            protected void onPostExecute(ArrayList<Campaign> jObj) {
                super.onPostExecute(jObj);
            }
        }.execute();
    }

    /**
     * Fetches campaigns for the signed-in user from 'campaignsPersonalized' with the flag true;
     * NewCampaignsHook parses the list and the inner receiver adds analytics and the 401 refresh
     * and retry. getCampaigns depends on it, so a failure here also fails getCampaigns.
     */
    public static void getCampaignsPersonalized(WarplyGetCampaignsRequest request, CallbackReceiver<ArrayList<Campaign>> receiver) {
        WarpUtils.log("************* WARPLY Get Campaigns Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Get Campaigns Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData("campaigns", true, "campaignsPersonalized", request.toJson(), new NewCampaignsHook(new CallbackReceiver<ArrayList<Campaign>>() {
            @Override
            public void onSuccess(ArrayList<Campaign> result) {

                LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                eventAnalytics.setEventName("custom_success_campaigns_personalized_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                receiver.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);
                            if (status == 1) {
                                WarplyManager.getCampaignsPersonalized(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {

                    LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                    eventAnalytics.setEventName("custom_error_campaigns_personalized_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                    receiver.onFailure(errorCode);
                }
            }
        }, request.getSignature()));
    }

    /**
     * Posts integration data through 'context', passing the server's reply on status 1 and posting
     * customer-state analytics for every outcome except a 401, which refreshes and resends
     * instead.
     */
    public static void consumerIntegration(WarplyIntegrationRequest request, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Integration Consumer Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Integration Consumer Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);
                if (status == 1) {

                    LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                    eventAnalytics.setEventName("custom_success_customer_state_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                    receiver.onSuccess(result);
                } else {

                    LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                    eventAnalytics.setEventName("custom_error_customer_state_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);
                            if (status == 1) {
                                WarplyManager.consumerIntegration(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {

                    LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                    eventAnalytics.setEventName("custom_error_customer_state_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Runs on its own thread and counts status 1, 4, 5 and 7 as success, handing the full reply to
     * onSuccess so the caller can tell those cases apart by the status field; every other status
     * becomes the failure code. All receiver calls are posted to the main looper, including those
     * after a token refresh.
     */
    public static void cosmoteSharing(CosmoteSharingRequest request, CallbackReceiver<JSONObject> receiver) {
        new Thread(() -> {
            WarpUtils.log("************* WARPLY Cosmote Sharing Request ********************");
            WarpUtils.log("[WARP Trace] WARPLY Cosmote Sharing Request is active");
            WarpUtils.log("**************************************************");
            Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {

                    int status = result.optInt("status", 2);
                    if (status == 1 || status == 4 || status == 5 || status == 7) {

                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                        eventAnalytics.setEventName("custom_success_sharing_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                receiver.onSuccess(result);
                            }
                        });

                    } else {

                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                        eventAnalytics.setEventName("custom_error_sharing_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                receiver.onFailure(status);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    // After a successful refresh, cosmoteSharing is called again and starts
                    // another thread; refresh failures still reach the receiver through the main
                    // looper.
                    if (errorCode == 401) {
                        WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject result) {

                                int status = result.optInt("status", 2);
                                if (status == 1) {
                                    WarplyManager.cosmoteSharing(request, receiver);
                                } else {

                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            receiver.onFailure(status);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(int errorCode) {

                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        receiver.onFailure(errorCode);
                                    }
                                });
                            }
                        });
                    } else {

                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                        eventAnalytics.setEventName("custom_error_sharing_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                receiver.onFailure(errorCode);
                            }
                        });
                    }
                }
            });
        }).start();
    }

    /**
     * Same threading and 401 handling as cosmoteSharing, but only status 1 counts as success; the
     * success reply is passed on unchanged.
     */
    public static void cosmoteRetrieveSharing(CosmoteRetrieveSharingRequest request, CallbackReceiver<JSONObject> receiver) {
        new Thread(() -> {
            WarpUtils.log("************* WARPLY Cosmote Retrieve Sharing Request ********************");
            WarpUtils.log("[WARP Trace] WARPLY Cosmote Retrieve Sharing Request is active");
            WarpUtils.log("**************************************************");
            Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {

                    int status = result.optInt("status", 2);
                    if (status == 1) {

                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                        eventAnalytics.setEventName("custom_success_retrieve_sharing_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                receiver.onSuccess(result);
                            }
                        });
                    } else {

                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                        eventAnalytics.setEventName("custom_error_retrieve_sharing_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                receiver.onFailure(status);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    if (errorCode == 401) {
                        WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject result) {

                                int status = result.optInt("status", 2);
                                if (status == 1) {
                                    WarplyManager.cosmoteRetrieveSharing(request, receiver);
                                } else {

                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            receiver.onFailure(status);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(int errorCode) {

                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        receiver.onFailure(errorCode);
                                    }
                                });
                            }
                        });
                    } else {

                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                        eventAnalytics.setEventName("custom_error_retrieve_sharing_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                receiver.onFailure(errorCode);
                            }
                        });
                    }
                }
            });
        }).start();
    }

    /**
     * Fetches pacing details through 'context' inside an AsyncTask, with PacingDetailsHook parsing
     * the reply. Only a success is posted to the main looper; failure codes are passed on directly
     * from the callback's thread. The empty PacingDetails returned by doInBackground goes only to
     * onPostExecute, which adds nothing, so the receiver is the sole result path.
     */
    public static void getPacingDetails(PacingDetailsRequest request, CallbackReceiver<PacingDetails> receiver) {
        WarpUtils.log("************* WARPLY Pacing Details Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Pacing Details Request is active");
        WarpUtils.log("**************************************************");

        new AsyncTask<Void, PacingDetails, PacingDetails>() {
            @Override
            protected PacingDetails doInBackground(Void... params) {

                Warply.postReceiveMicroappData(true, "context", request.toJson(), new PacingDetailsHook(new CallbackReceiver<PacingDetails>() {
                    @Override
                    public void onSuccess(PacingDetails result) {

                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                        eventAnalytics.setEventName("custom_success_pacing_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                receiver.onSuccess(result);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        // The 401 retry reruns getPacingDetails, which starts a new AsyncTask for
                        // the second attempt.
                        if (errorCode == 401) {
                            WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject result) {

                                    int status = result.optInt("status", 2);
                                    if (status == 1) {
                                        WarplyManager.getPacingDetails(request, receiver);
                                    } else {
                                        receiver.onFailure(status);
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode) {
                                    receiver.onFailure(errorCode);
                                }
                            });
                        } else {

                            LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                            eventAnalytics.setEventName("custom_error_pacing_loyalty");

                            EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                            receiver.onFailure(errorCode);
                        }
                    }
                }, request.getSignature()));

                return new PacingDetails();
            }

            @Override
            protected void onPostExecute(PacingDetails jObj) {
                super.onPostExecute(jObj);
            }
        }.execute();
    }

    /**
     * Coupon counterpart of cosmoteSharing: status 1, 3 and 4 are treated as success and the whole
     * reply is passed on, while threading, analytics and the 401 retry follow the same pattern.
     */
    public static void cosmoteCouponSharing(CosmoteCouponSharingRequest request, CallbackReceiver<JSONObject> receiver) {
        new Thread(() -> {
            WarpUtils.log("************* WARPLY Cosmote Coupon Sharing Request ********************");
            WarpUtils.log("[WARP Trace] WARPLY Cosmote Coupon Sharing Request is active");
            WarpUtils.log("**************************************************");
            Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {

                    int status = result.optInt("status", 2);
                    if (status == 1 || status == 3 || status == 4) {

                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                        eventAnalytics.setEventName("custom_success_coupon_sharing_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                receiver.onSuccess(result);
                            }
                        });
                    } else {

                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                        eventAnalytics.setEventName("custom_error_coupon_sharing_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                receiver.onFailure(status);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    if (errorCode == 401) {
                        WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject result) {

                                int status = result.optInt("status", 2);
                                if (status == 1) {
                                    WarplyManager.cosmoteCouponSharing(request, receiver);
                                } else {

                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            receiver.onFailure(status);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(int errorCode) {

                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        receiver.onFailure(errorCode);
                                    }
                                });
                            }
                        });
                    } else {

                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                        eventAnalytics.setEventName("custom_error_coupon_sharing_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                receiver.onFailure(errorCode);
                            }
                        });
                    }
                }
            });
        }).start();
    }

    /**
     * Joins the user's coupons with couponset details: first getCouponsets in the app language,
     * then getUserCoupons, then each coupon whose couponset uuid matches a couponset receives that
     * couponset's fields. The joined list is cached in WarplyManagerHelper; only status-1 coupons,
     * sorted by expiration, go to the receiver on the main thread.
     */
    public static void getUserCouponsWithCouponsets(WarplyUserCouponsRequest request, CallbackReceiver<CouponList> receiver) {
        WarpUtils.log("************* WARPLY User Coupons Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY User Coupons Request is active");
        WarpUtils.log("**************************************************");

        // mActiveCouponList is shared by the nested callbacks and is the object given to the
        // receiver; a retry after a 401 starts a new call with its own list.
        CouponList mActiveCouponList = new CouponList();

        new AsyncTask<Void, CouponList, CouponList>() {
            @Override
            protected CouponList doInBackground(Void... params) {

                // Get Couponsets
                WarplyManager.getCouponsets(new WarplyGetCouponsetsRequest().setLanguage(WarplyProperty.getLanguage(Warply.getWarplyContext())), new CallbackReceiver<CouponsetsList>() {
                    // Couponsets are requested with the language from WarplyProperty, and
                    // getCouponsets also replaces the helper's cached couponsets as a side effect;
                    // a couponsets failure ends the whole call with that code before any coupons
                    // are fetched.
                    @Override
                    public void onSuccess(CouponsetsList result) {

                        // Get User Coupons
                        WarplyManager.getUserCoupons(request, new CallbackReceiver<CouponList>() {
                            @Override
                            public void onSuccess(CouponList response) {

                                CouponList mCouponList = new CouponList();

                                // Coupons without a matching couponset are left out. Each match
                                // copies description, image, name, merchant uuid, inner text,
                                // discount type and final price onto the coupon object itself, so
                                // the objects from getUserCoupons are changed in place. If two
                                // couponsets share a uuid, the coupon is added twice and keeps the
                                // later couponset's fields.
                                for (Coupon coupon : response) {
                                    for (Couponset couponset : result) {
                                        if (coupon.getCouponsetUuid().equals(couponset.getUuid())) {
                                            coupon.setDescription(couponset.getShortDescription());
                                            coupon.setImage(couponset.getImgPreview());
                                            coupon.setName(couponset.getName());
                                            coupon.setMerchantUuid(couponset.getMerchantUuid());
                                            coupon.setInnerText(couponset.getInnerText());
                                            coupon.setDiscount_type(couponset.getDiscount_type());
                                            coupon.setFinal_price(couponset.getFinal_price());
                                            mCouponList.add(coupon);
                                        }
                                    }
                                }

                                WarplyManagerHelper.setCouponList(mCouponList);

                                for (Coupon coupon : mCouponList) {
                                    // Only status 1 counts as active; for example, joined coupons
                                    // with statuses 1, 0 and 1 leave two entries in the list given
                                    // to the receiver.
                                    if (coupon.getStatus() == 1) {
                                        mActiveCouponList.add(coupon);
                                    }
                                }

                                // Active coupons are sorted ascending by the natural order of
                                // their getExpirationDate values.
                                Collections.sort(mActiveCouponList, (coupon1, coupon2) -> coupon1.getExpirationDate().compareTo(coupon2.getExpirationDate()));

                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        receiver.onSuccess(mActiveCouponList);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                // A 401 here restarts the whole method after a refresh, so
                                // couponsets are fetched again too.
                                if (errorCode == 401) {
                                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                                        @Override
                                        public void onSuccess(JSONObject result) {

                                            int status = result.optInt("status", 2);
                                            if (status == 1) {
                                                WarplyManager.getUserCouponsWithCouponsets(request, receiver);
                                            } else {
                                                receiver.onFailure(status);
                                            }
                                        }

                                        @Override
                                        public void onFailure(int errorCode) {
                                            receiver.onFailure(errorCode);
                                        }
                                    });
                                } else {
                                    receiver.onFailure(errorCode);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        receiver.onFailure(errorCode);
                    }
                });

                return mActiveCouponList;
            }

            @Override
            protected void onPostExecute(CouponList jObj) {
                super.onPostExecute(jObj);
            }
        }.execute();
    }

    /**
     * Signs in through the 'cosuser' endpoint: a status-1 reply with a nested 'result' object
     * supplies client and token values, which are stored before the caller gets a status-1 result.
     * The profile is then loaded and applied as in verifyTicket, but without a separate executor,
     * without resetting the local user flags first, and with the receiver called directly rather
     * than through the main looper.
     */
    public static void getCosmoteUser(WarplyCosmoteUserRequest request, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Cosmote User Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Cosmote User Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData(false, "cosuser", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);
                if (status == 1) {
                    // Here the four values sit under 'result', whereas verifyTicket reads them
                    // from 'tokens'.
                    JSONObject tokens = result.optJSONObject("result");

                    if (tokens != null) {
                        WarplyDBHelper.getInstance(Warply.getWarplyContext()).saveClientAccess(tokens.optString("client_id", ""), tokens.optString("client_secret", ""));
                        WarplyDBHelper.getInstance(Warply.getWarplyContext()).saveAuthAccess(tokens.optString("access_token", ""), tokens.optString("refresh_token", ""));

                        JSONObject newResult = new JSONObject();

                        try {
                            newResult.putOpt("status", 1);
                            newResult.putOpt("message", "Success");

                            // The receiver is called before the profile request below starts, so
                            // the cached consumer is not yet updated when it runs.
                            receiver.onSuccess(newResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            receiver.onFailure(2);
                        }

                        // getConsumer is called on whatever thread this callback runs on, with its
                        // own 401 refresh and retry applying.
                        WarplyManager.getConsumer(new WarplyConsumerRequest(), new CallbackReceiver<Consumer>() {
                            @Override
                            public void onSuccess(Consumer result) {
                                WarplyManagerHelper.setConsumerInternal(result);

                                if (result != null) {
                                    JSONObject profMetadata = WarpJSONParser.getJSONFromString(result.getProfileMetadata());
                                    if (profMetadata != null && profMetadata.has("nonTelco")) {
                                        WarpUtils.setUserNonTelco(Warply.getWarplyContext(), profMetadata.optBoolean("nonTelco"));
                                    } else {
                                        WarpUtils.setUserNonTelco(Warply.getWarplyContext(), false);
                                    }
                                }

                                if (result != null) {
                                    JSONObject profMetadata = WarpJSONParser.getJSONFromString(result.getProfileMetadata());
                                    if (profMetadata != null) {

                                        if (profMetadata.has("badge")) {
                                            WarpUtils.setUserTag(Warply.getWarplyContext(), profMetadata.optString("badge"));
                                        }

                                        if (profMetadata.has("steps_enabled") && profMetadata.optBoolean("steps_enabled")) {

                                            if (!isMyServiceRunning(WarplyHealthService.class)) {

                                                Intent stepsServiceIntent = new Intent(Warply.getWarplyContext(), WarplyHealthService.class);

                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                                                    AlarmManager mgr = (AlarmManager) Warply.getWarplyContext().getSystemService(Context.ALARM_SERVICE);
                                                    // The PendingIntent here is one-shot and mutable,
                                                    // whereas verifyTicket builds it immutable; both
                                                    // fire the service one second after scheduling.
                                                    PendingIntent pi = PendingIntent.getService(Warply.getWarplyContext(), 2002, stepsServiceIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
                                                    mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, pi);

                                                } else {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                        Warply.getWarplyContext().startForegroundService(stepsServiceIntent);
                                                    } else {
                                                        Warply.getWarplyContext().startService(stepsServiceIntent);
                                                    }
                                                }

                                                WarplyPacingEventModel eventActiveOpen = new WarplyPacingEventModel();
                                                eventActiveOpen.setVisible(true);
                                                EventBus.getDefault().post(new WarplyEventBusManager(eventActiveOpen));
                                            }
                                        }
                                    }
                                }
                            }

                            // A failed profile load is ignored, so the non-telco flag and tag keep
                            // whatever values they held before this call.
                            @Override
                            public void onFailure(int errorCode) {

                            }
                        });
                    } else {
                        // Status 1 without a 'result' object stores nothing and fails with 2.
                        receiver.onFailure(2);
                    }
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {

                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * Submits an order through 'context' on a new thread; only status 1 is success, and analytics
     * plus main-looper delivery follow the cosmoteSharing pattern.
     */
    public static void submitOrder(CosmoteSubmitOrderRequest request, CallbackReceiver<JSONObject> receiver) {
        new Thread(() -> {
            WarpUtils.log("************* WARPLY Submit Order Request ********************");
            WarpUtils.log("[WARP Trace] WARPLY Submit Order Request is active");
            WarpUtils.log("**************************************************");
            Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {

                    int status = result.optInt("status", 2);
                    if (status == 1) {

                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                        eventAnalytics.setEventName("custom_success_submit_order_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                receiver.onSuccess(result);
                            }
                        });
                    } else {

                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                        eventAnalytics.setEventName("custom_error_submit_order_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                receiver.onFailure(status);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    if (errorCode == 401) {
                        WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject result) {

                                int status = result.optInt("status", 2);
                                if (status == 1) {
                                    WarplyManager.submitOrder(request, receiver);
                                } else {

                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            receiver.onFailure(status);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(int errorCode) {

                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        receiver.onFailure(errorCode);
                                    }
                                });
                            }
                        });
                    } else {

                        LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                        eventAnalytics.setEventName("custom_error_submit_order_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                receiver.onFailure(errorCode);
                            }
                        });
                    }
                }
            });
        }).start();
    }

    /**
     * Reads sharing history from the 'coupon' microapp with SharingHook; the inner receiver posts
     * analytics, forwards the SharingList and adds the 401 refresh and retry.
     */
    public static void getSharingHistory(WarplySharingHistoryRequest request, CallbackReceiver<SharingList> receiver) {
        WarpUtils.log("************* WARPLY Sharing History Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Sharing History Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData("coupon", true, "context", request.toJson(), new SharingHook(new CallbackReceiver<SharingList>() {
            @Override
            public void onSuccess(SharingList response) {

                LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                eventAnalytics.setEventName("custom_success_sharing_history_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                receiver.onSuccess(response);
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);
                            if (status == 1) {
                                WarplyManager.getSharingHistory(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {

                    LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                    eventAnalytics.setEventName("custom_error_sharing_history_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                    receiver.onFailure(errorCode);
                }
            }
        }, request.getSignature()));
    }

    /**
     * Sends an event through 'context'; status 1 passes the reply on and other statuses fail with
     * that status, each posting the matching post-event analytics model.
     */
    public static void postEvent(CosmotePostEventRequest request, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Post Event Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Post Event Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);
                if (status == 1) {

                    LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                    eventAnalytics.setEventName("custom_success_post_event_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                    receiver.onSuccess(result);
                } else {

                    LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                    eventAnalytics.setEventName("custom_error_post_event_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);
                            if (status == 1) {
                                WarplyManager.postEvent(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {

                    LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                    eventAnalytics.setEventName("custom_error_post_event_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Sends a PacingCalculateRequest through 'context'; success and non-401 failures each post a
     * save-pacing analytics event, and a 401 refreshes tokens and resends the same request.
     */
    public static void setPacingDetails(PacingCalculateRequest request, CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Post Event Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Post Event Request is active");
        WarpUtils.log("**************************************************");
        Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);
                if (status == 1) {

                    LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                    eventAnalytics.setEventName("custom_success_save_pacing_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                    receiver.onSuccess(result);
                } else {

                    LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                    eventAnalytics.setEventName("custom_error_save_pacing_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);
                            if (status == 1) {
                                WarplyManager.setPacingDetails(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {

                    LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                    eventAnalytics.setEventName("custom_error_save_pacing_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Fetches one session by uuid and then reloads all campaigns; the reload runs whatever the
     * session fetch returns, and only a successful reload enqueues a one-time EventCampaignService
     * work request through WorkManager. The session reply goes nowhere beyond the analytics event,
     * and the method has no receiver.
     */
    public static void getSingleCampaign(String sessionUuid) {
        WarpUtils.log("************* WARPLY Get Event Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Get Event Request is active");
        WarpUtils.log("**************************************************");
        // The url is the configured base url followed by /api/session/ and the uuid, joined by
        // plain concatenation, so the uuid must already be in a form usable in a url path.
        String url = WarplyProperty.getBaseUrl(Warply.getWarplyContext()) + "/api/session/" + sessionUuid;
        // Null is passed as the first and last arguments, as in makeGetRequest; the callback only
        // emits analytics and triggers the reload.
        Warply.INSTANCE.getSingleCampaign(null, url, new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                eventAnalytics.setEventName("custom_success_read_campaign_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                // The campaign language is fixed to en here rather than the app language that
                // getUserCouponsWithCouponsets reads from WarplyProperty.
                WarplyManager.getCampaigns(new WarplyGetCampaignsRequest().setLanguage("en"), new CallbackReceiver<ArrayList<Campaign>>() {
                    @Override
                    public void onSuccess(ArrayList<Campaign> result) {

                        OneTimeWorkRequest mywork = new OneTimeWorkRequest.Builder(EventCampaignService.class).build();
                        WorkManager.getInstance(Warply.getWarplyContext()).enqueue(mywork);
                    }

                    // A failed reload is dropped silently and no work is enqueued.
                    @Override
                    public void onFailure(int errorCode) {

                    }
                });
            }

            @Override
            public void onFailure(int errorCode) {

                LoyaltySDKDynatraceEventModel eventAnalytics = new LoyaltySDKDynatraceEventModel();
                eventAnalytics.setEventName("custom_error_read_campaign_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(eventAnalytics));

                // The failure path repeats the reload and enqueue, so scheduling of
                // EventCampaignService depends only on the campaign reload, not on the session
                // fetch.
                WarplyManager.getCampaigns(new WarplyGetCampaignsRequest().setLanguage("en"), new CallbackReceiver<ArrayList<Campaign>>() {
                    @Override
                    public void onSuccess(ArrayList<Campaign> result) {

                        OneTimeWorkRequest mywork = new OneTimeWorkRequest.Builder(EventCampaignService.class).build();
                        WorkManager.getInstance(Warply.getWarplyContext()).enqueue(mywork);
                    }

                    @Override
                    public void onFailure(int errorCode) {

                    }
                });
            }
        }, null);
    }

    /**
     * Looks for a running service with the same fully qualified class name among those
     * ActivityManager.getRunningServices reports, asking for up to Integer.MAX_VALUE entries so
     * the count limit does not cut the list short; an empty list returns false.
     */
    private static boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) Warply.getWarplyContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a GET to the url and ignores the reply.
     */
    public static void makeGetRequest(String url) {
        // Uses the same Warply.INSTANCE.getSingleCampaign transport as getSingleCampaign, with
        // null first and last arguments and no base url prepended, so the url must be complete.
        Warply.INSTANCE.getSingleCampaign(null, url, new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
            }

            @Override
            public void onFailure(int errorCode) {
            }
        }, null);
    }
}

/*
 * Wraps an in-app billing client in process-wide static state that links a Cocos2d-x game's native
 * code to store purchases. init() records the consumable, non-consumable and subscription SKU
 * lists. start() then builds the client on the UI thread, connects, queries details for all SKUs,
 * caches prices and owned purchases, and reports readiness to native code. purchaseProduct()
 * launches a billing flow, and every purchase, new or restored at startup, ends in handlePurchase,
 * which acknowledges subscriptions and non-consumables and consumes everything else. Native
 * callbacks are posted to the GL thread with runOnGLThread; init must come before start, and
 * purchases are refused until the SKU details response sets mIapReady.
 */
package cn.privorio.toolkits;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cocos2dx.cpp.AppActivity;
import com.iap.common.apiHelper.ISkuDetails;
import com.xiaomi.billingclient.api.AcknowledgePurchaseResponseListener;
import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.BillingClientStateListener;
import com.xiaomi.billingclient.api.BillingFlowParams;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.ConsumeResponseListener;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.PurchasesResponseListener;
import com.xiaomi.billingclient.api.PurchasesUpdatedListener;
import com.xiaomi.billingclient.api.SkuDetails;
import com.xiaomi.billingclient.api.SkuDetailsParams;
import com.xiaomi.billingclient.api.SkuDetailsResponseListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Has only static members, so all state lives in the static fields below and is shared by every
 * caller in the process.
 */
public class IAPServiceLibrary {

    /** 内购后台下发的SKU存放列表(订阅) */
    static private List<String> mSUBSSkuList = new ArrayList<>();
    /** 内购后台下发的SKU存放列表(一次性消耗品) */
    private static List<String> mINAPPSkuList = new ArrayList<>();
    /** 内购后台下发的SKU存放列表(非消耗品) */
    private static List<String> mNonConsumeSkuList = new ArrayList<>();
    /** 所有SKU存放列表 */
    private static List<String> mAllSkuList = new ArrayList<>();

    /** SKU列表具体信息 */
    private static List<SkuDetails> mSkuDetailsList = new ArrayList<>();
    /** 内购情况列表 */
    private static List<Purchase> mPurchasesList = new ArrayList<>();

    /** 已经购买商品列表 */
    private static Map<String, Boolean> mSKUPurchaseMap = new HashMap<>();
    /**
     * Maps each SKU to the price string from its details. getPrice reads it and returns "" for
     * SKUs the details query never returned.
     */
    private static Map<String, String> mSKUAttributeMap = new HashMap<>();
    /**
     * Purchase token of the latest subscription or non-consumable seen by handlePurchase. It is
     * copied into mSkuOldTokenMap for each SKU of that purchase.
     */
    static private String mCurOldSkuToken = "";
    /**
     * Maps a SKU to the purchase token of an owned subscription or non-consumable. purchaseProduct
     * looks up the currently owned subscription's token here so the new one can replace it.
     * destroy does not clear it.
     */
    static private Map<String, String> mSkuOldTokenMap = new HashMap<>();

    /**
     * Counts reconnect attempts after disconnects. With MAX_RELOAD_TIMES at 2 the client
     * reconnects twice, and the third disconnect reports setup failure to native code.
     */
    static private int mReloadTimes = 0;
    static private final int MAX_RELOAD_TIMES = 2;
    /**
     * Set by start and cleared when setup fails, so the setup runs once unless a failure reopens
     * it.
     */
    static private boolean mIsStarted = false;
    /**
     * Becomes true only after a successful SKU details response. Before that, purchaseProduct
     * refuses to buy; once it is set, startConnection returns at once.
     */
    static private boolean mIapReady = false;
    /**
     * Changed only through setIsBuying. While it is true, purchaseProduct reports an immediate
     * failure instead of opening a second flow.
     */
    static private boolean mIsBuying = false;
    /**
     * True means the startup purchase count has finished, or no purchases were found. While it is
     * false, each completed purchase raises mCurPurchaseSynCount; when that reaches
     * mMaxPurchaseSynCount, the flag is set and onProductsSyncCompleted fires.
     */
    static private boolean mIsPurchaseSyncing = false;
    /**
     * Number of purchases finished since startup, whether acknowledged, consumed or found already
     * acknowledged.
     */
    static private int mCurPurchaseSynCount = 0;
    /**
     * Running total of purchases returned by the inapp and subs queries. Each query adds its own
     * count before handling its purchases, so handlePurchase compares against the total seen so
     * far.
     */
    static private int mMaxPurchaseSynCount = 0;
    /**
     * Set only through setIsHandleIAP and read only through getIsHandleIAP; this class does not
     * act on it otherwise.
     */
    static private boolean mIsHandleIAP = false;
    /**
     * Timer from setIsHandleIAP that applies a delayed false. The next call cancels it.
     */
    static private Timer mSetIsHandleIAPDelayTimer = null;

    /**
     * Activity that hosts the billing flow and provides the UI and GL thread hand-offs. It is null
     * before init and after destroy, and several entry points return early when it is null.
     */
    private static AppActivity mAppActivity;
    /**
     * Created by initialize and set to null by destroy. queryPurchasesINAPP, queryPurchasesSUBS
     * and startConnection use it without a null check, so initialize must have run first.
     */
    private static BillingClient mBillingClient;

    private static final String TAG = "IAPService";

    static void setIsStarted(boolean isStarted) {
        mIsStarted = isStarted;
    }

    static AppActivity getAppActivity() {
        return mAppActivity;
    }

    static BillingClient getBillingClient() {
        return mBillingClient;
    }

    static String getCurOldSkuToken() {
        return mCurOldSkuToken;
    }

    static int getCurPurchaseSynCount() {
        return mCurPurchaseSynCount;
    }

    /**
     * Implemented in native code. productId is the SKU, or "All_Purchase" when the listener
     * reports a failure not tied to one SKU. requestFailed is false for a user cancel and true for
     * errors and refused requests.
     */
    public static native void onPurchaseCompleted(String productId, boolean bSuccess, boolean requestFailed);

    /**
     * Native callback fired when the startup purchase count completes, or on request through
     * syncProductsStatus.
     */
    public static native void onProductsSyncCompleted();

    /**
     * Native callback that gets true after SKU details load and false when the connection cannot
     * be set up.
     */
    public static native void onIAPSetupCompleted(boolean bSuccess);

    /**
     * Native callback fired right after onIAPSetupCompleted(true), at the point where getPrice can
     * return prices.
     */
    public static native void onPriceInit();

    /**
     * Builds the client with purchasesUpdatedListener, so every flow result is routed there, then
     * connects. start calls this on the UI thread.
     */
    private static void initialize() {
        FenvoTorLog.e(TAG, "initialize");
        mBillingClient = BillingClient.newBuilder(mAppActivity).setListener(purchasesUpdatedListener).build();
        startConnection();
    }

    /**
     * True only when the client exists and reports a live connection.
     */
    private static boolean isBillingReady() {
        boolean ready = mBillingClient != null && mBillingClient.isReady();
        FenvoTorLog.i(TAG, "isBillingReady " + ready);
        return ready;
    }

    /**
     * Clears the subscription and inapp SKU lists, the details, the ownership flags and the
     * prices, then closes the connection and drops the activity. mAllSkuList, mNonConsumeSkuList,
     * mSkuOldTokenMap, mIapReady and mIsStarted keep their values, so a later start() returns
     * early while mIsStarted is still true.
     */
    public static void destroy() {
        try {
            mSUBSSkuList.clear();
            mINAPPSkuList.clear();
            mSkuDetailsList.clear();
            mSKUPurchaseMap.clear();
            mSKUAttributeMap.clear();
            if (mBillingClient != null) {
                mBillingClient.endConnection();
                mBillingClient = null;
            }
        } catch (Exception ex) {
            // Errors are logged and swallowed so the activity reference is still cleared.
            ex.printStackTrace();
            FenvoTorLog.e(TAG, "destroy ex=" + ex.getMessage());
        }
        mAppActivity = null;
    }

    /**
     * Starts a purchase of skuName. The consumable argument is only logged, because handlePurchase
     * decides by the SKU lists from init. Failures found here reach native code as
     * onPurchaseCompleted(skuName, false, true); a launched flow reports later through
     * purchasesUpdatedListener.
     */
    public static void purchaseProduct(final String skuName, boolean consumable) {
        FenvoTorLog.e(TAG, "purchaseProduct !! skuName=" + skuName + ", consumable=" + consumable);
        // Without an activity there is no thread to report on, so this returns with no callback.
        if(mAppActivity == null){
            return;
        }
        FenvoTorLog.e(TAG, "has activity");
        // Shared failure path that posts onPurchaseCompleted with requestFailed true to the GL
        // thread.
        final Runnable finallyRunBlock = new Runnable() {
            @Override
            public void run() {
                mAppActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onPurchaseCompleted(skuName, false, true);
                    }
                });
            }
        };

        // Until the SKU details arrive there is nothing to build a flow from.
        if (!mIapReady) {
            FenvoTorLog.e(TAG, "not mIapReady");
            mAppActivity.runOnGLThread(finallyRunBlock);
            return;
        }
        // Blocks a second flow while the game marks a purchase as in progress.
        if (mIsBuying) {
            FenvoTorLog.e(TAG, "mIsBuying");
            mAppActivity.runOnGLThread(finallyRunBlock);
            return;
        }
        // A SKU counts as a subscription only if init listed it in subsSkuList. Every other SKU
        // takes the one-time branch below.
        boolean isSUBS = false;
        if (mSUBSSkuList.isEmpty()) {
            isSUBS = false;
        } else {
            for (String sku : mSUBSSkuList) {
                if (skuName.equals(sku)) {
                    isSUBS = true;
                    break;
                }
            }
        }

        if (isSUBS) {
            // launchBillingFlow needs the activity, so the params are built and the flow launched
            // on the UI thread.
            mAppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSkuDetailsList != null) {
                        for (SkuDetails details : mSkuDetailsList) {
                            if (details == null)
                                continue;
                            if ((details.getSku()).equals(skuName)) {
                                FenvoTorLog.e(TAG, "BillingFlowParams SUBS !");
                                // The first other subscription in mSUBSSkuList that is marked
                                // purchased becomes the one to replace. Buying the subscription
                                // already owned leaves this empty.
                                String oldSkuName = "";
                                if (mSKUPurchaseMap != null) {
                                    for (String sku : mSUBSSkuList) {
                                        Boolean purchaseSku = mSKUPurchaseMap.get(sku);
                                        if (purchaseSku != null && purchaseSku) {

                                            if (!sku.equals(skuName)) {
                                                oldSkuName = sku;
                                                Log.e(TAG, "oldSku: " + oldSkuName);
                                                break;
                                            }
                                        }
                                    }
                                }

                                // token of the subscription being replaced
                                String oldSkuToken = "";
                                // With no other owned subscription, or no token recorded for it,
                                // an empty token goes into the update params.
                                if (!oldSkuName.isEmpty() && mSkuOldTokenMap.containsKey(oldSkuName)) {
                                    oldSkuToken = mSkuOldTokenMap.get(oldSkuName);
                                }

                                // prorationMode is empty here, so replacementMode is always "0"
                                // and parseInt passes 0 as the replacement mode.
                                String prorationMode = "";
                                String replacementMode = "";
                                if (!TextUtils.isEmpty(prorationMode)) {
                                    replacementMode = prorationMode;
                                } else {
                                    replacementMode = "0";
                                }

                                String offerToken = "";

                                BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = null;
                                subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams
                                        .newBuilder()
                                        .setOldPurchaseToken(oldSkuToken)
                                        .setSubscriptionReplacementMode(
                                                Integer.parseInt(replacementMode))
                                        .build();

                                // The last offer in the list is treated as the default, and its
                                // token goes into the flow params.
                                List<ISkuDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = details.getSubscriptionOfferDetails();
                                if (subscriptionOfferDetailsList != null) {
                                    ISkuDetails.SubscriptionOfferDetails defaultSubscriptionOfferDetails =
                                            subscriptionOfferDetailsList.get(subscriptionOfferDetailsList.size() - 1);
                                    offerToken = defaultSubscriptionOfferDetails.getOfferToken();
                                }

                                // Account and profile ids come from the Base64 helpers below. The
                                // profile id also embeds a timestamp in seconds.
                                String obfuscatedAccountId = getObfuscatedAccountId();

                                String obfuscatedProfileId = getObfuscatedProfileId(details);

                                String webHookUrl = getHookUrl();

                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(details)
                                        .setOfferToken(offerToken)
                                        .setSubscriptionUpdateParams(subscriptionUpdateParams)
                                        .setIsOfferPersonalized(true)
                                        .setObfuscatedAccountId(obfuscatedAccountId)
                                        .setObfuscatedProfileId(obfuscatedProfileId)
                                        .setWebHookUrl(webHookUrl)
                                        .build();

                                BillingResult resultCode = getBillingClient().launchBillingFlow(getAppActivity(), billingFlowParams);
                                // Code 0 only means the flow started; the purchase outcome arrives
                                // later in purchasesUpdatedListener.
                                if (resultCode.getResponseCode() == 0) {
                                    FenvoTorLog.i(TAG, "success launching purchase flow isSetupDone. code="+resultCode.getResponseCode());
                                } else {
                                    FenvoTorLog.e(TAG, "Error launching purchase flow isSetupDone. code="+resultCode.getResponseCode());
                                    mAppActivity.runOnGLThread(finallyRunBlock);
                                }
                                // Returning here skips the failure report at the end of the
                                // runnable, which runs only when no details match skuName.
                                return;
                            }
                        }
                        // Reached when skuName has no cached details, for example when the details
                        // query did not return it.
                        FenvoTorLog.e(TAG, "No purchaseProduct !");
                    } else {
                        FenvoTorLog.e(TAG, "isSUBS not mSkuDetailsList");
                    }
                    // Any path that did not launch a flow ends here with a failure report.
                    mAppActivity.runOnGLThread(finallyRunBlock);
                }
            });

        } else {
            // One-time items use the same lookup as above, but the flow carries no offer token and
            // no subscription update params.
            mAppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSkuDetailsList != null) {
                        for (SkuDetails details : mSkuDetailsList) {
                            if ((details.getSku()).equals(skuName)) {
                                FenvoTorLog.e(TAG, "BillingFlowParams Consume !");
                                String obfuscatedAccountId = getObfuscatedAccountId();
                                String obfuscatedProfileId = getObfuscatedProfileId(details);
                                String webHookUrl = getHookUrl();
                                BillingFlowParams params =
                                        BillingFlowParams.newBuilder()
                                                .setSkuDetails(details)
                                                .setIsOfferPersonalized(true)
                                                .setObfuscatedAccountId(obfuscatedAccountId)
                                                .setObfuscatedProfileId(obfuscatedProfileId)
                                                .setWebHookUrl(webHookUrl)
                                                .build();
                                // the result of the purchase arrives through PurchasesUpdatedListener
                                BillingResult resultCode = getBillingClient().launchBillingFlow(getAppActivity(), params);
                                if (resultCode.getResponseCode() == 0){
                                    FenvoTorLog.i(TAG, "success launching purchase flow isSetupDone. code="+resultCode.getResponseCode());
                                } else {
                                    FenvoTorLog.e(TAG, "Error launching purchase flow isSetupDone. code="+resultCode.getResponseCode());
                                    mAppActivity.runOnGLThread(finallyRunBlock);
                                }
                                return;
                            }
                        }
                        FenvoTorLog.e(TAG, "not isSUBS No purchaseProduct !");
                    } else {
                        FenvoTorLog.e(TAG, "not isSUBS not mSkuDetailsList");
                    }
                    mAppActivity.runOnGLThread(finallyRunBlock);
                }
            });
        }
    }

    public static void queryPurchaseHistory() {

    }

    /**
     * Restores owned one-time purchases at startup. It adds their count to mMaxPurchaseSynCount,
     * hands each to handlePurchase, then chains to queryPurchasesSUBS whether or not this query
     * succeeded.
     */
    public static void queryPurchasesINAPP() {
        FenvoTorLog.e(TAG, "queryPurchasesINAPP Hello! ");

        mBillingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purList) {
                FenvoTorLog.d(TAG, "queryPurchasesINAPP response" +
                        " billingResult=" + billingResult + ", purchases=" + purList);
                if (billingResult.getResponseCode() == 0) {
                    mMaxPurchaseSynCount += purList.size();
                    for (Purchase purchase : purList) {
                        handlePurchase(purchase);
                    }
                    // With no purchases counted so far the sync is treated as done, but
                    // onProductsSyncCompleted is not called; syncProductsStatus answers it when
                    // native code asks.
                    if (mIapReady && mMaxPurchaseSynCount == 0) {
                        mIsPurchaseSyncing = true;
                        FenvoTorLog.d(TAG, "queryPurchasesINAPP No Purchase History! ");
                    }
                }
                // Sits outside the success check so subscriptions are still restored after a
                // failed inapp query.
                queryPurchasesSUBS();
            }
        });
    }

    /**
     * Second half of the startup restore. Its count is added to the same total and checked the
     * same way.
     */
    public static void queryPurchasesSUBS() {
        FenvoTorLog.e(TAG, "queryPurchasesSUBS Hello! ");

        mBillingClient.queryPurchasesAsync("subs", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purList) {
                FenvoTorLog.d(TAG, "queryPurchasesSUBS response" +
                        " billingResult=" + billingResult + ", purchases=" + purList);
                if (billingResult.getResponseCode() == 0) {
                    mMaxPurchaseSynCount += purList.size();
                    for (Purchase purchase : purList) {
                        handlePurchase(purchase);
                    }
                    if (mIapReady && mMaxPurchaseSynCount == 0) {
                        mIsPurchaseSyncing = true;
                        FenvoTorLog.d(TAG, "queryPurchasesSUBS No Purchase History! ");
                    }
                }
            }
        });
    }

    /**
     * Receives the results of flows launched by purchaseProduct. Code 0 with a non-empty list
     * hands each purchase to handlePurchase, while an empty list reports nothing. Code 1 reports a
     * user cancel with requestFailed false, and code 10 is only logged. Any other code, or code 0
     * with a null list, reports a failure with requestFailed true.
     */
    private static final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult resultCode, List<Purchase> purchaseList) {
            FenvoTorLog.d(TAG, "onPurchasesUpdated! " + "code=" + resultCode.getResponseCode() + ", msg=" + resultCode.getDebugMessage());
            if (resultCode.getResponseCode() == 0 && purchaseList != null) {
                FenvoTorLog.e(TAG, "BillingClient Success!");
                if (!purchaseList.isEmpty()) {
                    // Replaces the cached list reference with the listener's list.
                    setPurchasesList(purchaseList);
                    for (Purchase purchase : purchaseList) {
                        handlePurchase(purchase);
                    }
                }
            } else if (resultCode.getResponseCode() == 1) {
                FenvoTorLog.e(TAG, "BillingClient UserCanceled!");
                mAppActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onPurchaseCompleted("All_Purchase", false, false);
                    }
                });
            } else if (resultCode.getResponseCode() == 10) {
                FenvoTorLog.e(TAG, "BillingClient show dialog");
            } else {
                FenvoTorLog.e(TAG, "BillingClient Other Error!");
                mAppActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onPurchaseCompleted("All_Purchase", false, true);
                    }
                });
            }
        }
    };

    /**
     * Stores the caller's list object itself, not a copy.
     */
    static void setPurchasesList(List<Purchase> purchasesList) {
        mPurchasesList = purchasesList;
    }

    /**
     * Finishes a purchase in state 1, whether from a flow or a startup query. Subscriptions and
     * SKUs listed as non-consumable are acknowledged, or recorded at once if already acknowledged,
     * and marked owned in mSKUPurchaseMap. Any other SKU is consumed so it can be bought again,
     * and is never marked owned. State 2 is only logged, and other states are ignored.
     */
    public static void handlePurchase(final Purchase purchase) {
        FenvoTorLog.i(TAG, "handlePurchase purchase=" + purchase);
        // Purchase retrieved from queryPurchasesAsync or the PurchasesUpdatedListener.
        // PURCHASED: The user has completed the transaction.
        if (purchase.getPurchaseState() == 1) {
            final List<String> skuList = purchase.getSkus();
            FenvoTorLog.i(TAG, "handlePurchase skuList=" + skuList);
            boolean isSubs = false;
            // A purchase can hold several SKUs, and one subscription SKU is enough to treat the
            // whole purchase as a subscription.
            for (String sku : skuList) {
                if (mSUBSSkuList.contains(sku)) {
                    isSubs = true;
                    break;
                }
            }

            boolean nonConsumeSku = false;
            for (String sku : skuList) {
                if (mNonConsumeSkuList.contains(sku)) {
                    nonConsumeSku = true;
                    break;
                }
            }
            // 假如是是订阅或者非消耗品
            if (isSubs || nonConsumeSku) {
                if (isSubs) {
                    FenvoTorLog.d(TAG, "订阅");
                } else {
                    FenvoTorLog.d(TAG, "一次性消费");
                }
                // Recorded before the acknowledge so the token can be stored per SKU as the
                // replacement token for a later subscription change.
                mCurOldSkuToken = purchase.getPurchaseToken();

                if (!purchase.isAcknowledged()) {
                    FenvoTorLog.d(TAG, "isAcknowledged = false !");
                    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult resultCode) {
                            if (resultCode.getResponseCode() == 0) {
                                if (mAppActivity != null) {
                                    mAppActivity.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs on the GL thread, so getCurOldSkuToken() is
                                            // read when this runnable executes, not when the
                                            // acknowledge was requested.
                                            for (String sku : skuList) {
                                                mSKUPurchaseMap.put(sku, true);
                                                mSkuOldTokenMap.put(sku, getCurOldSkuToken());
                                                onPurchaseCompleted(sku, true, false);
                                            }
                                            FenvoTorLog.d(TAG, "onAcknowledgePurchaseResponse Completed !");
                                            // Counts only while the startup sync is still open;
                                            // later purchases just report completion.
                                            if (!mIsPurchaseSyncing) {
                                                mCurPurchaseSynCount++;
                                                if (mCurPurchaseSynCount >= mMaxPurchaseSynCount) {
                                                    mIsPurchaseSyncing = true;
                                                    onProductsSyncCompleted();
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                // A failed acknowledge is only logged. Native code gets no
                                // completion for this purchase, and the sync count does not
                                // advance.
                                FenvoTorLog.d(TAG, "onAcknowledgePurchaseResponse code=" + resultCode.getResponseCode() + ", msg=" + resultCode.getDebugMessage());
                            }
                        }
                    };
                    mBillingClient.acknowledgePurchase(purchase.getPurchaseToken(), acknowledgeListener);
                } else {
                    FenvoTorLog.d(TAG, "isAcknowledged = true !");
                    // An already acknowledged purchase is restored without a server call and
                    // without onPurchaseCompleted; only the ownership maps and the sync count
                    // change.
                    for (String sku : skuList) {
                        mSKUPurchaseMap.put(sku, true);
                        mSkuOldTokenMap.put(sku, mCurOldSkuToken);
                    }
                    if (!mIsPurchaseSyncing) {
                        mCurPurchaseSynCount++;
                        // The count changes on the calling thread here, but
                        // onProductsSyncCompleted is still posted to the GL thread.
                        if (mCurPurchaseSynCount >= mMaxPurchaseSynCount) {
                            mIsPurchaseSyncing = true;
                            if (mAppActivity != null) {
                                mAppActivity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onProductsSyncCompleted();
                                    }
                                });
                            }
                        }
                    }
                }
            } else {
                FenvoTorLog.d(TAG, "consumeAsync: " + skuList);
                // A successful consume reports success for each SKU but leaves mSKUPurchaseMap
                // untouched, so isProductPurchased stays false for these SKUs.
                final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult resultCode, @NonNull String outToken) {
                        if (resultCode.getResponseCode() == 0) {
                            if (mAppActivity != null) {
                                mAppActivity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (String sku : skuList) {
                                            onPurchaseCompleted(sku, true, false);
                                        }
                                        FenvoTorLog.d(TAG, "onConsumeResponse Completed !");
                                        if (!mIsPurchaseSyncing) {
                                            mCurPurchaseSynCount++;
                                            if (mCurPurchaseSynCount >= mMaxPurchaseSynCount) {
                                                mIsPurchaseSyncing = true;
                                                onProductsSyncCompleted();
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            // As with the acknowledge, a failed consume is only logged and not
                            // counted.
                            FenvoTorLog.d(TAG, "onConsumeResponse code=" + resultCode.getResponseCode() + ", msg=" + resultCode.getDebugMessage());
                        }
                    }
                };
                mBillingClient.consumeAsync(purchase.getPurchaseToken(), consumeListener);
            }
        } else if (purchase.getPurchaseState() == 2) {
            // PENDING
            FenvoTorLog.d(TAG, "handlePurchase PENDING: " + purchase.getPurchaseToken());
        }
    }

    static Map getSKUPurchaseMap() {
        return mSKUPurchaseMap;
    }

    static List getSUBSSkuList() {
        return mSUBSSkuList;
    }

    static List getSkuDetailsList() {
        return mSkuDetailsList;
    }

    static Map getSkuOldTokenMap() {
        return mSkuOldTokenMap;
    }

    static void setCurPurchaseSynCount(int curPurchaseSynCount) {
        mCurPurchaseSynCount = curPurchaseSynCount;
    }

    /**
     * Assigns the value directly; the delayed task in setIsHandleIAP calls this.
     */
    static void applyIsHandleIAP(boolean isHandleIAP) {
        mIsHandleIAP = isHandleIAP;
    }

    static void setIsPurchaseSyncing(boolean isPurchaseSyncing) {
        mIsPurchaseSyncing = isPurchaseSyncing;
    }

    /**
     * Handles the "all" SKU details response. A non-zero code returns early, leaving mIapReady
     * false and sending no setup callback. Otherwise each detail is cached with its price, the
     * purchase restore starts, mIapReady is set and native code hears of setup and prices. A null
     * list still takes this path with no prices cached.
     */
    private static void onSkuDetailsResponseCallBack(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
        FenvoTorLog.d(TAG, "onSkuDetailsResponseCallBack skuDetailsList=" + skuDetailsList);
        if (billingResult.getResponseCode() != 0) {
            FenvoTorLog.e(TAG, "onSkuDetailsResponseCallBack SKU query fail! " + billingResult.getDebugMessage());
            return;
        }
        if (skuDetailsList != null) {
            for (ISkuDetails details : skuDetailsList) {
                final String skuName = details.getSku();
                final String skuPrice = details.getPrice();
                List<ISkuDetails.SubscriptionOfferDetails> skuSubscriptionOfferDetails = details.getSubscriptionOfferDetails();

                // Offer and price details are only logged; nothing later depends on them.
                if (skuSubscriptionOfferDetails != null) {
                    for (int i = 0; i < skuSubscriptionOfferDetails.size(); i++) {
                        FenvoTorLog.i(
                                TAG,
                                "onSkuDetailsResponseCallBack SubscriptionOfferDetails:["
                                        + "skuName=" + skuName
                                        + ", skuPrice=" + skuPrice
                                        + ", planId=" + skuSubscriptionOfferDetails.get(i).getBasePlanId()
                                        + ", offerToken=" + skuSubscriptionOfferDetails.get(i).getOfferToken()
                                        + ", offerId=" + skuSubscriptionOfferDetails.get(i).getOfferId()
                                        + "]"
                        );
                    }
                }

                ISkuDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = details.getOneTimePurchaseOfferDetails();
                if (oneTimePurchaseOfferDetails != null) {
                    FenvoTorLog.d(
                            TAG,
                            "onSkuDetailsResponseCallBack OneTimePurchaseOfferDetails:["
                                    + "skuName=" + skuName
                                    + ", skuPrice=" + skuPrice
                                    + ", priceAmountMicros=" + oneTimePurchaseOfferDetails.getPriceAmountMicros()
                                    + ", formattedPrice=" + oneTimePurchaseOfferDetails.getFormattedPrice()
                                    + ", priceCurrencyCode=" + oneTimePurchaseOfferDetails.getPriceCurrencyCode()
                                    + ", offerIdToken=" + oneTimePurchaseOfferDetails.getOfferIdToken()
                                    + "]"
                    );
                }

                // The list is only appended to, so a repeated details query adds second copies,
                // and purchaseProduct takes the first match.
                mSkuDetailsList.add((SkuDetails) details);
                mSKUAttributeMap.put(details.getSku(), details.getPrice());
                FenvoTorLog.d(TAG, "skuDetails=" + details);
            }
        }
        // The purchase queries run asynchronously, and mIapReady is set right after they start.
        queryPurchasesINAPP();
        mIapReady = true;
        // Both native callbacks run on the GL thread, the setup result first.
        mAppActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                FenvoTorLog.d(TAG, "onIAPSetupCompleted!!");
                onIAPSetupCompleted(true);
                onPriceInit();
            }
        });
    }

    /**
     * Queries details for every SKU from init in one request of type "all". With no activity, no
     * live connection or no SKUs, it returns without querying, and no setup callback comes from
     * this path.
     */
    public static void checkAllSkuListState() {
        FenvoTorLog.d(TAG, "checkAllSkuListState mAllSkuList=" + mAllSkuList);
        if (mAppActivity != null && isBillingReady() && !mAllSkuList.isEmpty()) {
            SkuDetailsParams.Builder builderSub = SkuDetailsParams.newBuilder();
            builderSub.setSkusList(mAllSkuList).setType("all");
            mBillingClient.querySkuDetailsAsync(builderSub.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                 List<SkuDetails> skuDetailsList) {
                    FenvoTorLog.e(TAG, "checkSkuListState querySkuDetailsAsync All!");
                    handleSkuDetailsResponse(billingResult, skuDetailsList);
                }
            });
        }
    }

    /**
     * Records the SKU lists and skips null ones. The lists are appended to, so a second init call
     * duplicates entries. Non-consumables go into both the inapp list and mNonConsumeSkuList,
     * which handlePurchase checks to keep them from being consumed.
     */
    public static void init(AppActivity activity, List<String> inAppSkuList, List<String> nonConsumeSkuList, List<String> subsSkuList) {
        FenvoTorLog.i(TAG, "init");
        mAppActivity = activity;
        if (inAppSkuList!=null){
            mINAPPSkuList.addAll(inAppSkuList);
            mAllSkuList.addAll(inAppSkuList);
        }
        if (nonConsumeSkuList!=null) {
            mINAPPSkuList.addAll(nonConsumeSkuList);
            mNonConsumeSkuList.addAll(nonConsumeSkuList);
            mAllSkuList.addAll(nonConsumeSkuList);

        }
        if (subsSkuList!=null) {
            mSUBSSkuList.addAll(subsSkuList);
            mAllSkuList.addAll(subsSkuList);
        }

    }

    /**
     * true takes effect at once, while false takes effect one second later on the timer's thread.
     * Any pending delayed false is cancelled first, so a true inside that second wins. For
     * example, false then true 300 ms later leaves mIsHandleIAP true.
     */
    public static void setIsHandleIAP(boolean b) {
        FenvoTorLog.e(TAG, "WaterfallAd test setIsHandleIAP b=" + b);
        if (mSetIsHandleIAPDelayTimer != null) {
            mSetIsHandleIAPDelayTimer.cancel();
            mSetIsHandleIAPDelayTimer = null;
        }
        if (!b) {
            mSetIsHandleIAPDelayTimer = new Timer();
            mSetIsHandleIAPDelayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    applyIsHandleIAP(b);
                }
            }, 1000);
        } else {
            mIsHandleIAP = b;
        }
    }

    /**
     * Set only from outside. purchaseProduct reads it, but nothing in this class clears it.
     */
    public static void setIsBuying(boolean b) {
        mIsBuying = b;
        FenvoTorLog.e(TAG, "setIsBuying: " + mIsBuying);
    }

    public static boolean getIsBuying() {
        FenvoTorLog.e(TAG, "getIsBuying: " + mIsBuying);
        return mIsBuying;
    }

    public static boolean getIsHandleIAP() {
        return mIsHandleIAP;
    }

    /**
     * Returns the store's price string for productId, or "" when the details query did not return
     * that SKU.
     */
    public static String getPrice(String productId) {
        String price = (String) mSKUAttributeMap.get(productId);
        //don't have this product
        if (price == null) {
            return "";
        }
        FenvoTorLog.e(TAG, "skuinfo price: " + price);
        return price;
    }

    /**
     * Base64 of "PF1" plus the device id, encoded with flag 2 (NO_WRAP, no line breaks) and cut to
     * 200 characters. Base64 gives 4 characters per 3 bytes, so input up to 150 bytes fits whole;
     * 151 bytes give 204 characters, trimmed to 200.
     */
    private static String getAccountId() {
        String baseAccountId = getBaseAccountId();
        String id = Base64.encodeToString(baseAccountId.getBytes(StandardCharsets.UTF_8), 0x00000002);
        return id.substring(0, Math.min(id.length(), 200));
    }

    private static String getBaseAccountId() {
        return "PF1" + FunctionLibrary.getCurDeviceId();
    }

    private static String getProfileId(SkuDetails skuDetails) {
        // Seconds since the epoch, so two calls for the same SKU within one second produce the
        // same id.
        long times = new Date().getTime() / 1000;
        // Embeds the already encoded account id, so that part is Base64-encoded twice before the
        // 200-character cut.
        String baseAccountId = getAccountId() + "-" + skuDetails.getSku() + "-" + times;
        String id = Base64.encodeToString(baseAccountId.getBytes(StandardCharsets.UTF_8), 0x00000002);
        return id.substring(0, Math.min(id.length(), 200));
    }

    //接入webhook下发的链接到这边
    private static String getWebHookUrl() {
        return "";
    }

    static int getReloadTimes() {
        return mReloadTimes;
    }

    static void setReloadTimes(int reloadTimes) {
        mReloadTimes = reloadTimes;
    }

    static void setMaxPurchaseSynCount(int maxPurchaseSynCount) {
        mMaxPurchaseSynCount = maxPurchaseSynCount;
    }

    static void initializeBillingClient() {
        initialize();
    }

    /**
     * Connects the client and drives setup. On success it checks subscription support and requests
     * SKU details. A non-zero setup code reports failure and clears mIsStarted so start can run
     * again. Disconnects reconnect up to MAX_RELOAD_TIMES times before reporting failure.
     */
    public static void startConnection() {
        if (mIapReady) return;
        FenvoTorLog.e(TAG, "startConnection!");
        mBillingClient.startConnection(
                new BillingClientStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() {
                        FenvoTorLog.e(TAG, "startConnection onBillingServiceDisconnected!");
                        // The counter starts at 0, so the first and second disconnects reconnect
                        // (counter 1, then 2) and the third fails because 2 < 2 is false.
                        if (getReloadTimes() < MAX_RELOAD_TIMES) {
                            setReloadTimes(getReloadTimes() + 1);
                            startConnection();
                        } else {
                            FenvoTorLog.e(TAG, "startConnection Problem setting up in-app billing: ");
                            mAppActivity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    onIAPSetupCompleted(false);
                                    setIsStarted(false);
                                }
                            });
                        }
                    }

                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        if (billingResult.getResponseCode() == 0) {
                            FenvoTorLog.e(TAG, "startConnection onBillingSetupFinished!");
                            // The result is only logged inside isSupportSubscription; setup
                            // continues either way.
                            checkSubscriptionSupport();
                            checkAllSkuListState();
                        } else {
                            FenvoTorLog.e(TAG, "startConnection billingResult.getResponseCode() = " + billingResult.getResponseCode());
                            mAppActivity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    onIAPSetupCompleted(false);
                                    setIsStarted(false);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Needs init to have set the activity. mIsStarted blocks repeat calls until a setup failure
     * clears it, and the client is built on the UI thread.
     */
    public static void start() {
        FenvoTorLog.e(TAG, "start");
        if (mIsStarted) return;
        if (mAppActivity == null) return;
        mIsStarted = true;
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initializeBillingClient();
            }
        });

    }

    static boolean checkSubscriptionSupport() {
        return isSupportSubscription();
    }

    private static boolean isSupportSubscription() {
        FenvoTorLog.d(TAG, "isSupportSubscription");
        boolean subscriptionSupport = mBillingClient.supportSubscription();
        FenvoTorLog.d(TAG, "Current client is support subscription : " + subscriptionSupport);
        return subscriptionSupport;
    }

    /**
     * Lets native code ask for the sync result later. It replies only if the startup count has
     * already finished; otherwise handlePurchase sends onProductsSyncCompleted when the count
     * completes.
     */
    public static void syncProductsStatus() {
        if (mAppActivity == null) return;
        FenvoTorLog.i(TAG, "syncProductsStatus !");
        if (mIsPurchaseSyncing) {
            mAppActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onProductsSyncCompleted();
                }
            });
        }
    }

    /**
     * True only for SKUs that handlePurchase marked owned, which are subscriptions and
     * non-consumables. Consumed SKUs and unknown ids return false.
     */
    public static boolean isProductPurchased(String productId) {
        if (mSKUPurchaseMap == null) {
            FenvoTorLog.d(TAG, "isProductPurchased: " + productId + "  " + false);
            return false;
        }

        Boolean purchased = mSKUPurchaseMap.get(productId);
        boolean boolPurchase = false;
        if (purchased != null && purchased) {
            boolPurchase = true;
        }
        FenvoTorLog.d(TAG, "isProductPurchased: " + productId + "  " + boolPurchase);
        return boolPurchase;
    }

    static boolean isPurchaseSyncing() {
        return mIsPurchaseSyncing;
    }

    static int getMaxPurchaseSynCount() {
        return mMaxPurchaseSynCount;
    }

    static boolean getIapReady() {
        return mIapReady;
    }

    /**
     * Package-level wrappers around the private id builders that purchaseProduct uses for both
     * flow types.
     */
    static String getObfuscatedAccountId() {
        return getAccountId();
    }

    static String getObfuscatedProfileId(SkuDetails details) {
        return getProfileId(details);
    }

    static String getHookUrl() {
        return getWebHookUrl();
    }

    /**
     * Entry point for the details listener in checkAllSkuListState; it forwards to the private
     * handler unchanged.
     */
    static void handleSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        onSkuDetailsResponseCallBack(billingResult, skuDetailsList);
    }
}

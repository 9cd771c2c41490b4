/*
 * Drives the purchase flow that runs through web pages when no store app is present. h5 resets the
 * process, starts the host with no store, and feeds the bridge page its load and sku list. Each
 * test then starts a purchase and plays page and bridge callbacks through Host.exec. Results are
 * read from three places: the last URL each WebView loaded, the screens Host keeps, and the native
 * callbacks recorded in Natives.calls. The holder classes keep static state across tests, so each
 * test begins with IapProcess.reset, either directly or through h5.
 */
package cn.privorio.toolkits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.iap.common.constants.ApiConstants;
import com.iap.common.floating.WebActivity;
import com.iap.common.floating.model.FloatManagerHolder;
import com.iap.common.model.BillingClientHolder;
import com.iap.common.model.BridgeHolder;
import com.iap.common.ui.AlertDialogView;
import com.iap.common.ui.ClientExtraWebActivity;
import com.iap.common.ui.ClientPaymentWebActivity;
import com.iap.sdk.billingclient.R;
import com.xiaomi.billingclient.api.Purchase;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.Host;
import host.Natives;
import host.StoreApp;

/** The billing screens and the H5 payment path, the pages played through JsBridge as the start does. */
@RunWith(RobolectricTestRunner.class)
public class BillingScreensTest {

    /**
     * The last native call is compared against this whole string, so a change in either trailing
     * flag fails the test.
     */
    private static final String CANCELLED = "native IAPServiceLibrary.onPurchaseCompleted(All_Purchase, false, false)";
    /**
     * One purchase in the JSON shape the page returns. Its purchaseToken tok-1 is what the
     * consumePurchase URL and getPurchaseToken are checked against.
     */
    private static final String PURCHASE = "{\"orderId\":\"order-1\",\"purchaseToken\":\"tok-1\",\"purchaseState\":1,\"skus\":[{\"id\":\"gold_100\"}]}";

    /** No store app: the client goes H5, its bridge page loads and lists the game's skus. */
    private static void h5() throws Exception {
        // The holders keep their values between tests, so the process is reset before the host
        // starts again.
        IapProcess.reset();
        // Starting with null gives the host no store app, which sends the billing client down the
        // H5 path.
        Host.start(null);
        // The bridge page reports that it has loaded; the sku query is only awaited after this.
        Host.exec("page bridge pageLoadFinish");
        while (!String.valueOf(url(BridgeHolder.bridge.webView)).startsWith("javascript:window.querySkuDetails(")) Host.settle();
        // Answers that query with code 0 and one sku, gold_100, which purchase() then buys.
        Host.exec("page bridge valueCallBack {\"code\":0,\"data\":{\"skus\":[{\"sku\":\"gold_100\",\"type\":\"inapp\",\"price\":\"$0.99\"}]}}");
    }

    /**
     * Buys gold_100 as the game would and casts the front activity. It relies on h5 having run, so
     * that the purchase opens the payment page.
     */
    private static ClientPaymentWebActivity purchase() throws Exception {
        Host.exec("IAPServiceLibrary.purchaseProduct gold_100 true");
        return (ClientPaymentWebActivity) Host.front().get();
    }

    /**
     * A WebView that does not exist yet gives null rather than an exception; the wait loop in h5
     * relies on this.
     */
    private static String url(WebView view) {
        return view == null ? null : shadowOf(view).getLastLoadedUrl();
    }

    /**
     * Gives the most recently recorded native callback; with nothing recorded, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static String last() {
        return Natives.calls.get(Natives.calls.size() - 1);
    }

    @Test
    public void h5PurchaseShowsThePaymentPageUntilThePageCancels() throws Exception {
        h5();
        ClientPaymentWebActivity pay = purchase();
        // Each of these views must exist in the payment page's layout.
        for (int id : new int[]{R.id.web_view, R.id.progress_layout, R.id.web_close, R.id.progress, R.id.tip_text}) {
            assertNotNull(pay.findViewById(id));
        }
        // The payment page starts at the base URL, while the bridge is asked to launch the billing
        // flow for gold_100.
        assertEquals(ApiConstants.baseUrl, url(pay.webView));
        assertTrue(url(BridgeHolder.bridge.webView).startsWith("javascript:window.launchBillingFlow(\"{\\\"sku\\\":\\\"gold_100\\\""));
        // Only after both the bridge's order reply and the page's load is the order handed to the
        // page, as paymentInfo with its JSON escaped into a string.
        Host.exec("page bridge valueCallBack {\"code\":0,\"data\":{\"orderId\":\"o-1\"}}");
        Host.exec("page pageLoadFinish");
        assertEquals("javascript:window.paymentInfo(\"{\\\"orderId\\\":\\\"o-1\\\"}\")", url(pay.webView));
        // Result 3 counts as a cancel: the game hears All_Purchase with both flags false, and
        // every screen closes.
        Host.exec("page payResult 3 {}");
        assertEquals(CANCELLED, last());
        assertTrue(Host.screens.isEmpty());
    }

    @Test
    public void cancelWaitsForThePaymentInfoOrAnErrorAndThePagesLeave() throws Exception {
        h5();
        ClientPaymentWebActivity pay = purchase();
        // A cancel made before payment info or an error has arrived leaves the page up.
        Host.exec("page userCancel");
        assertSame(pay, Host.front().get());
        // Code 6 is an error: its desc becomes the tip text and the close button appears.
        Host.exec("page bridge valueCallBack {\"code\":6,\"desc\":\"network down\"}");
        assertEquals("network down", pay.tipText.getText().toString());
        assertEquals(View.VISIBLE, pay.closeButton.getVisibility());
        // While the page is not cancelable, neither close nor back leaves it.
        Host.exec("page setCancelable false");
        Host.exec("click web_close");
        Host.exec("back");
        assertSame(pay, Host.front().get());
        Host.exec("page setCancelable true");
        // Once the page is cancelable again, close ends the purchase as a cancel.
        Host.exec("click web_close");
        assertEquals(CANCELLED, last());
    }

    @Test
    public void paidPageResultReachesTheGameAfterThePageConsumes() throws Exception {
        h5();
        StoreApp.paid = true;
        purchase();
        // Result 2 carries the purchase. The bridge is first asked to consume tok-1, and the game
        // hears success only after the bridge answers code 0.
        Host.exec("page payResult 2 " + PURCHASE);
        assertEquals("javascript:window.consumePurchase('tok-1')", url(BridgeHolder.bridge.webView));
        Host.exec("page bridge valueCallBack {\"code\":0,\"data\":{}}");
        assertEquals("native IAPServiceLibrary.onPurchaseCompleted(gold_100, true, false)", last());
    }

    @Test
    public void extraPageAsksBeforeLeavingAndCancelTakesThePaymentPageBack() throws Exception {
        h5();
        ClientPaymentWebActivity pay = purchase();
        // Type 1 opens the extra page over the payment page at the given URL.
        Host.exec("page openWebView 1 https://pay.example/bind");
        ClientExtraWebActivity extra = (ClientExtraWebActivity) Host.front().get();
        assertEquals("https://pay.example/bind", url(extra.mWebView));
        // Back on the extra page does not leave straight away; it shows the retain dialog with the
        // cancel and continue labels.
        Host.exec("back");
        AlertDialogView dialog = (AlertDialogView) ShadowDialog.getLatestDialog();
        assertEquals(extra.getString(R.string.iap_retain_message), dialog.messageView.getText().toString());
        assertEquals(extra.getString(R.string.iap_pay_cancel), dialog.negativeButton.getText().toString());
        assertEquals(extra.getString(R.string.iap_pay_continue), dialog.positiveButton.getText().toString());
        // button2 dismisses the dialog and keeps the extra page. After bar_back asks again,
        // button1 returns to the payment page, which is told the type, 1, it came back from.
        Host.exec("click button2");
        assertFalse(dialog.isShowing());
        assertSame(extra, Host.front().get());
        Host.exec("click bar_back");
        Host.exec("click button1");
        assertSame(pay, Host.front().get());
        assertEquals("javascript:window.backPaymentPage(\"1\")", url(pay.webView));
    }

    @Test
    public void extraPageLeavesByItsType() throws Exception {
        h5();
        ClientPaymentWebActivity pay = purchase();
        // For type 3, leaving after the dialog reloads the payment page at its base URL instead of
        // calling backPaymentPage.
        Host.exec("page openWebView 3 https://pay.example/terms");
        Host.exec("back");
        Host.exec("click button1");
        assertSame(pay, Host.front().get());
        assertEquals(ApiConstants.baseUrl, url(pay.webView));
        Host.exec("page openWebView 2 https://pay.example/card");
        ClientExtraWebActivity extra = (ClientExtraWebActivity) Host.front().get();
        // With history present, back on a type 2 page steps the web view back once rather than
        // leaving.
        shadowOf(extra.mWebView).setCanGoBack(true);
        Host.exec("back");
        assertEquals(1, shadowOf(extra.mWebView).getGoBackInvocations());
        // saveBindInfo closes the extra page and hands its value to the payment page through
        // sendBindInfo.
        Host.exec("page saveBindInfo card-7");
        assertSame(pay, Host.front().get());
        assertEquals("javascript:window.sendBindInfo(\"card-7\")", url(pay.webView));
    }

    @Test
    public void h5PurchaseQueryAsksThePageOnlyForStoredOrders() throws Exception {
        h5();
        Object[] answer = new Object[1];
        // Before any order is stored, the query answers an empty list and does not ask the bridge.
        BillingClientHolder.instance.queryPurchasesAsync("inapp", (result, purchases) -> answer[0] = purchases);
        Host.settle();
        assertTrue(((List<?>) answer[0]).isEmpty());
        assertFalse(url(BridgeHolder.bridge.webView).startsWith("javascript:window.queryPurchases"));
        purchase();
        // The same order id sent twice appears only once in the orderList that is sent to the
        // bridge.
        Host.exec("page doPayment order-1");
        Host.exec("page doPayment order-1");
        BillingClientHolder.instance.queryPurchasesAsync("inapp", (result, purchases) -> answer[0] = purchases);
        Host.settle();
        assertEquals("javascript:window.queryPurchases('{\"skuType\":\"inapp\",\"orderList\":[{\"id\":\"order-1\"}]}')",
                url(BridgeHolder.bridge.webView));
        StoreApp.paid = true;
        // The bridge's purchases reply becomes the Purchase list given to the listener, and its
        // token is kept.
        Host.exec("page bridge valueCallBack {\"code\":0,\"data\":{\"purchases\":[" + PURCHASE + "]}}");
        assertEquals("tok-1", ((List<Purchase>) answer[0]).get(0).getPurchaseToken());
    }

    @Test
    public void pageCallsAnswerFromTheApp() throws Exception {
        h5();
        ClientPaymentWebActivity pay = purchase();
        // deviceInfo must carry each listed key, and its device value must be the same on a second
        // call.
        JSONObject info = new JSONObject((String) Host.page("deviceInfo"));
        for (String key : ("model device_name device netType language region packageName pluginVersionCode sdkVersionCode"
                + " sdkVersionName sdkMode manufacturer brand").split(" ")) {
            assertTrue(key, info.has(key));
        }
        assertEquals(info.get("device"), new JSONObject((String) Host.page("deviceInfo")).get("device"));
        // setJsInfo stores a string that getJsInfo returns as it was stored; the Sp pair does the
        // same under a key.
        Host.page("setJsInfo {\"step\":2}");
        assertEquals("{\"step\":2}", Host.page("getJsInfo"));
        Host.page("setJsSpInfo tab coupons");
        assertEquals("coupons", Host.page("getJsSpInfo tab"));
        // getSourceType answers the text 1. The dark-mode and orientation answers come from the
        // current configuration, so switching the qualifiers to landscape night flips both.
        assertEquals("1", Host.page("getSourceType"));
        assertEquals(false, Host.page("isDarkMode"));
        assertEquals(false, Host.page("isScreenHorizontal"));
        RuntimeEnvironment.setQualifiers("+land-night");
        assertEquals(true, Host.page("isDarkMode"));
        assertEquals(true, Host.page("isScreenHorizontal"));
        shadowOf(pay.webView).setCanGoBack(true);
        Host.page("goBack");
        assertEquals(1, shadowOf(pay.webView).getGoBackInvocations());
        Host.exec("page postMessage https://pay.example/finishPage");
        assertSame(pay, Host.front().get());
        Host.exec("page postMessage IAP://finishPage");
        assertTrue(Host.screens.isEmpty());
        assertEquals("native IAPServiceLibrary.onPurchaseCompleted(All_Purchase, false, true)", last());
    }

    @Test
    public void webActivityShowsItsUrlFullScreenAndLeavesByBack() throws Exception {
        IapProcess.reset();
        Host.start();
        // The panel opens WebActivity, which must load its URL full screen and keep
        // webActivityShowing set while it is up.
        Host.exec("page panel openWebActivity https://pay.example/help");
        WebActivity web = (WebActivity) Host.front().get();
        assertEquals("https://pay.example/help", url(web.webView));
        assertTrue((web.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(FloatManagerHolder.manager.webActivityShowing);
        // With history, back stays on the page; without it, back closes the page and clears the
        // flag. bar_back closes it too.
        shadowOf(web.webView).setCanGoBack(true);
        Host.exec("back");
        assertSame(web, Host.front().get());
        shadowOf(web.webView).setCanGoBack(false);
        Host.exec("back");
        assertTrue(Host.screens.isEmpty());
        assertFalse(FloatManagerHolder.manager.webActivityShowing);
        Host.exec("page panel openWebActivity https://pay.example/help");
        Host.exec("click bar_back");
        assertTrue(Host.screens.isEmpty());
    }
}

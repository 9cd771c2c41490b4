/*
 * Drives the in-app purchase library through the same Host commands the app's start uses, then
 * checks two things: the native callback strings recorded in Natives.calls and the values
 * Host.call returns. Every test begins from IapProcess.reset, so setup state, owned products and
 * recorded calls never carry over from an earlier test. StoreApp.paid, set before Host.start,
 * decides whether the store completes a purchase. Host.start(null) starts without the store, so
 * the client falls back to the H5 page.
 */
package cn.privorio.toolkits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.iap.common.model.BillingClientHolder;
import com.iap.common.model.BridgeHolder;
import com.iap.common.model.ConfigHolder;
import com.iap.common.web.JsBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;
import host.Natives;
import host.StoreApp;

/** The in-app purchase jobs, driven as the start drives them, against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IAPServiceJobsTest {

    /**
     * Recorded native calls carry this prefix, so each assertion compares the whole recorded
     * string, arguments included.
     */
    private static final String NATIVE = "native IAPServiceLibrary.";

    @Before
    public void freshProcess() throws Exception {
        // Also clears StoreApp.paid, so any test that wants paid purchases has to set it again
        // after this runs.
        IapProcess.reset();
    }

    @Test
    public void setupReportsAndPricesComeFromTheStore() throws Exception {
        Host.start();
        assertTrue(Natives.calls.contains(NATIVE + "onIAPSetupCompleted(true)"));
        // onPriceInit is the last native call of the start, so prices are already known when the
        // test asks for them below.
        assertEquals(NATIVE + "onPriceInit()", IapProcess.lastNative());
        assertEquals("$4.99", Host.call("IAPServiceLibrary.getPrice gold_500"));
        // A sku the store does not list yields an empty string rather than null.
        assertEquals("", Host.call("IAPServiceLibrary.getPrice gold_9"));
    }

    @Test
    public void unpaidPurchaseIsCancelled() throws Exception {
        Host.start();
        Host.exec("IAPServiceLibrary.purchaseProduct gold_100 true");
        // With StoreApp.paid left false, the purchase reports the sku All_Purchase with both flags
        // false, and nothing becomes owned.
        assertEquals(NATIVE + "onPurchaseCompleted(All_Purchase, false, false)", IapProcess.lastNative());
        assertEquals(false, Host.call("IAPServiceLibrary.isProductPurchased gold_100"));
    }

    @Test
    public void restoreReportsTheSync() throws Exception {
        Host.start();
        Host.exec("IAPServiceLibrary.syncProductsStatus");
        assertEquals(NATIVE + "onProductsSyncCompleted()", IapProcess.lastNative());
    }

    @Test
    public void paidPurchasesAreConsumedOrAcknowledged() throws Exception {
        // Must be set before Host.start so the store binds with purchases paid.
        StoreApp.paid = true;
        Host.start();
        Host.exec("IAPServiceLibrary.purchaseProduct gold_100 true");
        assertEquals(NATIVE + "onPurchaseCompleted(gold_100, true, false)", IapProcess.lastNative());
        // gold_100, bought with true, leaves no purchase behind in the store.
        assertTrue(StoreApp.store.purchases.isEmpty());
        for (String sku : new String[]{"remove_ads", "vip_monthly"}) {
            Host.exec("IAPServiceLibrary.purchaseProduct " + sku + " false");
            assertEquals(NATIVE + "onPurchaseCompleted(" + sku + ", true, false)", IapProcess.lastNative());
            assertEquals(true, Host.call("IAPServiceLibrary.isProductPurchased " + sku));
        }
        // The two products bought with false remain. Index 1 is vip_monthly, because remove_ads
        // was added first and gold_100's purchase was already gone.
        assertEquals(2, StoreApp.store.purchases.size());
        assertTrue(StoreApp.store.purchases.get(1).getBoolean("acknowledged"));
    }

    @Test
    public void withoutTheStoreTheH5PageServes() throws Exception {
        Host.start(null);
        assertEquals("h5", ConfigHolder.config.paymentMode);
        // h5Page reports the page loaded and settles the looper for up to 5000 ms, until the
        // client is ready.
        JsBridge page = IapProcess.h5Page();
        assertTrue(shadowOf(BridgeHolder.bridge.webView).getLastLoadedUrl().startsWith("javascript:window.querySkuDetails("));
        // The page answers in the code/data.skus shape, and setup completes only after this reply
        // is settled.
        page.valueCallBack("{\"code\":0,\"data\":{\"skus\":[{\"sku\":\"gold_100\",\"price\":\"$0.99\"}]}}");
        Host.settle();
        assertTrue(Natives.calls.contains(NATIVE + "onIAPSetupCompleted(true)"));
        assertEquals("$0.99", Host.call("IAPServiceLibrary.getPrice gold_100"));
    }

    @Test
    public void aDeadStoreIsBoundAgain() throws Exception {
        Host.start();
        // The client drops its store reference at once, but the rebind runs only when the looper
        // is settled.
        BillingClientHolder.instance.deathRecipient.binderDied();
        assertEquals(null, BillingClientHolder.instance.xiaomiClient);
        Host.settle();
        assertNotNull(BillingClientHolder.instance.xiaomiClient);
        // Two bindings are recorded: the one made at start and the rebind.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }
}

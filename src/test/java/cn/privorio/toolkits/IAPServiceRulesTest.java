/*
 * Pins down the rules the purchase jobs rely on, test by test. One test covers when a purchase is
 * refused. One covers how handlePurchase treats pending, acknowledged and consumable purchases.
 * One covers how PurchaseJsonParser reads purchases and server replies, whether they are well
 * formed or broken. One covers which package the billing client binds, and one covers how many
 * times setup retries a store service that disconnects. Purchases are built from JSON through the
 * parser, so they go through the same reading path the library uses.
 */
package cn.privorio.toolkits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.RemoteException;

import com.iap.common.listener.ResultCallback;
import com.iap.common.model.BillingClientHolder;
import com.iap.common.model.PurchaseJsonParser;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.IBillingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;
import host.Natives;
import host.StoreApp;

/** The rules the purchase jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class IAPServiceRulesTest {

    private static final String NATIVE = "native IAPServiceLibrary.";

    @Before
    public void freshProcess() throws Exception {
        IapProcess.reset();
    }

    /**
     * Builds a purchase with one sku under skus[].id. For example, purchase("gold_100", 1, "t1",
     * true) reads back the sku list [gold_100], the token t1 and acknowledged true.
     */
    private static Purchase purchase(String sku, int state, String token, boolean acknowledged) throws Exception {
        return (Purchase) PurchaseJsonParser.parsePurchase("{\"purchaseState\":" + state + ",\"purchaseToken\":\"" + token
                + "\",\"acknowledged\":" + acknowledged + ",\"skus\":[{\"id\":\"" + sku + "\"}]}");
    }

    @Test
    public void purchasesAreRefusedBeforeSetupForUnknownSkusAndWhileBuying() throws Exception {
        // With no store and the H5 page not yet answered, setup is unfinished, so the first
        // purchase is refused with "false, true".
        Host.start(null);
        Host.exec("IAPServiceLibrary.purchaseProduct gold_100 true");
        assertEquals(NATIVE + "onPurchaseCompleted(gold_100, false, true)", IapProcess.lastNative());
        IapProcess.h5Page().valueCallBack("{\"code\":0,\"data\":{\"skus\":[{\"sku\":\"gold_100\",\"price\":\"$0.99\"}]}}");
        Host.settle();
        // The page listed only gold_100, so gold_500 is refused the same way even though setup is
        // now done.
        Host.exec("IAPServiceLibrary.purchaseProduct gold_500 true");
        assertEquals(NATIVE + "onPurchaseCompleted(gold_500, false, true)", IapProcess.lastNative());
        // While the buying flag is set, even a known sku is refused.
        Host.exec("IAPServiceLibrary.setIsBuying true");
        Host.exec("IAPServiceLibrary.purchaseProduct gold_100 true");
        assertEquals(NATIVE + "onPurchaseCompleted(gold_100, false, true)", IapProcess.lastNative());
    }

    @Test
    public void handlePurchaseWaitsOnPendingOwnsAcknowledgedAndReportsOnlyDoneConsumes() throws Exception {
        Host.start();
        // Records the call count so the test can later show that the first three purchases
        // reported nothing to the native side.
        int calls = Natives.calls.size();
        // State 2 leaves the sku unowned.
        IAPServiceLibrary.handlePurchase(purchase("remove_ads", 2, "t1", false));
        Host.settle();
        assertFalse(IAPServiceLibrary.isProductPurchased("remove_ads"));
        // A state 1 purchase that is already acknowledged becomes owned without any native report.
        IAPServiceLibrary.handlePurchase(purchase("remove_ads", 1, "t1", true));
        Host.settle();
        assertTrue(IAPServiceLibrary.isProductPurchased("remove_ads"));
        // The store does not know the token "unknown", so the consume does not complete and
        // nothing is reported.
        IAPServiceLibrary.handlePurchase(purchase("gold_100", 1, "unknown", false));
        Host.settle();
        assertEquals(calls, Natives.calls.size());
        // Placing token t2 in the store lets the consume succeed. The purchase is then reported as
        // completed and removed from the store's list.
        StoreApp.store.purchases.add(new JSONObject("{\"purchaseToken\":\"t2\",\"skuType\":\"inapp\"}"));
        IAPServiceLibrary.handlePurchase(purchase("gold_100", 1, "t2", false));
        Host.settle();
        assertEquals(NATIVE + "onPurchaseCompleted(gold_100, true, false)", IapProcess.lastNative());
        assertTrue(StoreApp.store.purchases.isEmpty());
    }

    @Test
    public void purchaseJsonGoodAndBroken() throws Exception {
        Purchase good = purchase("gold_100", 1, "t1", true);
        assertEquals(Arrays.asList("gold_100"), good.getSkus());
        assertEquals("t1", good.getPurchaseToken());
        assertTrue(good.isAcknowledged());
        // When skus is a string rather than an array, getSkus is null, but purchaseState is still
        // read.
        Purchase noSkus = (Purchase) PurchaseJsonParser.parsePurchase("{\"purchaseState\":1,\"skus\":\"gold_100\"}");
        assertEquals(1, noSkus.getPurchaseState());
        assertNull(noSkus.getSkus());
        // Unparseable JSON does not throw. It yields a purchase with state 0 and null skus.
        Purchase broken = (Purchase) PurchaseJsonParser.parsePurchase("{purchaseState:");
        assertEquals(0, broken.getPurchaseState());
        assertNull(broken.getSkus());

        List<String> answers = new ArrayList<>();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(String json) {
                answers.add(json);
            }

            @Override
            public void onError(int code, String message) {
                answers.add(code + " " + message);
            }
        };
        // Code 0 passes the data object on as text. Any other code goes to onError together with
        // desc.
        PurchaseJsonParser.parseResponseData(callback, "{\"code\":0,\"data\":{\"a\":1}}");
        PurchaseJsonParser.parseResponseData(callback, "{\"code\":3,\"desc\":\"no\"}");
        // A missing code becomes error 6 with an empty message. An empty string also becomes error
        // 6, but with the message "response data format illegal".
        PurchaseJsonParser.parseResponseData(callback, "{\"data\":{}}");
        PurchaseJsonParser.parseResponseData(callback, "");
        assertEquals(Arrays.asList("{\"a\":1}", "3 no", "6 ", "6 response data format illegal"), answers);
        // Malformed text that is not empty throws JSONException before either callback runs, so
        // the answers list stays at 4 entries.
        try {
            PurchaseJsonParser.parseResponseData(callback, "{code");
            fail();
        } catch (JSONException expected) {
            assertEquals(4, answers.size());
        }
    }

    @Test
    public void bindsTheStoreWhenInstalledAndEnabledElseDiscover() {
        Application app = RuntimeEnvironment.getApplication();
        BillingClientHolder.instance.setContext(app);
        // With no store installed, the bind intent targets the fallback package.
        assertEquals("com.xiaomi.discover", BillingClientHolder.instance.createBindIntent().getPackage());
        StoreApp.install(app, new StoreApp());
        assertEquals(StoreApp.PACKAGE, BillingClientHolder.instance.createBindIntent().getPackage());
        // A store that is installed but disabled by the user also falls back.
        app.getPackageManager().setApplicationEnabledSetting(StoreApp.PACKAGE,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        assertEquals("com.xiaomi.discover", BillingClientHolder.instance.createBindIntent().getPackage());
    }

    @Test
    public void aServiceLostDuringSetupIsRetriedTwiceThenSetupFails() throws Exception {
        // the store's service goes away each time the client asks it for the products
        Host.start(new StoreApp() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Only the sku query loses the service. Every other transaction behaves as the
                // normal store does.
                if (code != IBillingManager.TRANSACTION_querySkuDetails) return super.onTransact(code, data, reply, flags);
                BillingClientHolder.instance.serviceConnection.onServiceDisconnected(new ComponentName(PACKAGE, "service"));
                reply.writeNoException();
                return true;
            }
        });
        // Two reloads are made, and then setup reports false.
        assertEquals(2, IAPServiceLibrary.getReloadTimes());
        assertEquals(NATIVE + "onIAPSetupCompleted(false)", IapProcess.lastNative());
    }
}

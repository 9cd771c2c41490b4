/* Stand-in for the C++ side of IAPServiceLibrary's native methods (see Natives). */
package host;

import cn.privorio.toolkits.IAPServiceLibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IAPServiceLibrary.class)
public class ShadowIAPServiceLibrary {
    /**
     * Purchase results are only printed and recorded here. No product or currency reaches the
     * game.
     */
    @Implementation public static void onPurchaseCompleted(String productId, boolean bSuccess, boolean requestFailed) { Natives.call("IAPServiceLibrary.onPurchaseCompleted", productId, bSuccess, requestFailed); }
    @Implementation public static void onProductsSyncCompleted() { Natives.call("IAPServiceLibrary.onProductsSyncCompleted"); }
    @Implementation public static void onIAPSetupCompleted(boolean bSuccess) { Natives.call("IAPServiceLibrary.onIAPSetupCompleted", bSuccess); }
    @Implementation public static void onPriceInit() { Natives.call("IAPServiceLibrary.onPriceInit"); }
}

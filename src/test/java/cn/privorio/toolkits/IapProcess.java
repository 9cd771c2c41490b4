package cn.privorio.toolkits;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;

import com.iap.common.floating.CouponHolder;
import com.iap.common.floating.FloatBallHolder;
import com.iap.common.floating.ImageHolder;
import com.iap.common.floating.PanelHolder;
import com.iap.common.floating.ToastManagerHolder;
import com.iap.common.floating.model.FloatManagerHolder;
import com.iap.common.model.BillingClientHolder;
import com.iap.common.model.BridgeHolder;
import com.iap.common.model.ConfigHolder;
import com.iap.common.web.JsBridge;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import host.Host;
import host.Natives;
import host.StoreApp;

/**
 * A fresh app process for each test: the billing statics and singletons (client, config, H5
 * bridge, floating UI) back to their start, no screens open, no native calls yet.
 */
final class IapProcess {

    static void reset() throws Exception {
        // Robolectric instruments the toolkits' package and keeps their static initializer.
        Method init = IAPServiceLibrary.class.getDeclaredMethod("__staticInitializer__");
        init.setAccessible(true);
        init.invoke(null);
        clear(BillingClientHolder.instance.getClass(), BillingClientHolder.instance);
        clear(BillingClientHolder.instance.getClass().getSuperclass(), BillingClientHolder.instance);
        for (Object single : new Object[]{ConfigHolder.config, BridgeHolder.bridge, FloatManagerHolder.manager,
                FloatBallHolder.ballController, PanelHolder.panelManager, CouponHolder.couponManager,
                ImageHolder.imageManager, ToastManagerHolder.toastManager}) {
            clear(single.getClass(), single);
        }
        FloatManagerHolder.manager.pendingQueue.clear();
        StoreApp.paid = false;
        Natives.calls.clear();
        Host.screens.clear();
    }

    /**
     * Plays the H5 page the client loads when there is no store: it reports itself loaded, and
     * the client's setup goes on once it is connected.
     */
    static JsBridge h5Page() {
        JsBridge page = (JsBridge) shadowOf(BridgeHolder.bridge.webView).getJavascriptInterface("IAP");
        page.pageLoadFinish();
        for (long end = SystemClock.uptimeMillis() + 5000; !BillingClientHolder.instance.isReady() && SystemClock.uptimeMillis() < end; ) {
            Host.settle();
        }
        Host.settle();
        return page;
    }

    private static void clear(Class<?> type, Object target) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) continue;
            field.setAccessible(true);
            field.set(target, field.getType().isPrimitive() ? Array.get(Array.newInstance(field.getType(), 1), 0) : null);
        }
    }

    static String lastNative() {
        return Natives.calls.get(Natives.calls.size() - 1);
    }
}

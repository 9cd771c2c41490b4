/*
 * Initializes the Dravivan SDK for the AdMob adapter and reports the result to the caller's
 * InitCallback. The single instance comes from a lazily loaded holder class. The static
 * initialized flag records a past success so later calls can return at once. On failure the flag
 * is cleared so a later call tries again. Both results report an analytics event together with the
 * app key.
 */
package com.dravivan.sdk.mediation.admob;

import android.content.Context;

import com.dravivan.sdk.InitConfiguration;
import com.dravivan.sdk.ad.utils.AdsUtil;
import com.dravivan.sdk.core.InitCallback;
import com.dravivan.sdk.core.DravivanAds;
import com.dravivan.sdk.utils.SdkUtil;
import com.dravivan.sdk.utils.log.AdLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ZDravivanInitManager {

    /**
     * Static, so the flag is shared by the whole process; only a DravivanAds success sets it to
     * true.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean();

    public void init(Context context, InitCallback initCallback) {
        AdLog.getSingleton().LogD("[AdmobAdapter] initialize, context = " + context);
        // A check-then-act: concurrent calls made before the first success completes each start
        // their own DravivanAds.init.
        if (initialized.get()) {
            initCallback.onSuccess();
            return;
        }

        // Final because the anonymous callback below uses it to log and report.
        final String appKey = SdkUtil.retrieveAppKeyFromMetadata(context);
        AdLog.getSingleton().LogD("[AdmobAdapter] initialize, appKey = " + appKey);

        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("mediation", "admob");

        DravivanAds.init(new InitConfiguration.Builder()
                .appKey(appKey)
                .logEnable(true)
                .localExtra(localExtra)
                .build(), new InitCallback() {
            @Override
            public void onSuccess() {
                // The flag is set before the caller is notified, so a call to init made from
                // inside initCallback.onSuccess takes the early-return path.
                initialized.set(true);
                AdLog.getSingleton().LogD("[AdmobAdapter] initialize, onSuccess");
                AdsUtil.reportInitEventWithAdapter(203, "admob", appKey, "");
                initCallback.onSuccess();
            }

            @Override
            public void onError(com.dravivan.sdk.utils.error.InternalError error) {
                initialized.set(false);
                AdLog.getSingleton().LogD("[AdmobAdapter] initialize, result = " + error);
                String errorMessage = "";
                if (error != null) {
                    // A null error reports an empty message to analytics but is still passed on to
                    // the caller as null.
                    errorMessage = error.toString();
                }
                AdsUtil.reportInitEventWithAdapter(204, "admob", appKey, errorMessage);
                initCallback.onError(error);
            }
        });
    }

    /**
     * The JVM creates the instance the first time getInstance touches InnerHolder, and class
     * initialization makes that creation thread-safe without locking.
     */
    private static class InnerHolder {
        public static final ZDravivanInitManager instance = new ZDravivanInitManager();
    }

    /**
     * Private, so getInstance is the only way to get the shared instance.
     */
    private ZDravivanInitManager() {

    }

    public static ZDravivanInitManager getInstance() {
        return InnerHolder.instance;
    }
}

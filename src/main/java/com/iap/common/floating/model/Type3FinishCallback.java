/*
 * Dismiss listener for a type-3 popup: it clears type3Showing so showPopupItem can start another
 * popup, then shows the next queued one.
 */
package com.iap.common.floating.model;

import com.iap.common.floating.FloatingDismissListener;

public final class Type3FinishCallback implements FloatingDismissListener {
    public final FloatViewManager manager;

    public Type3FinishCallback(FloatViewManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onDismiss() {
        manager.type3Showing = false;
        manager.showNextPending();
    }
}

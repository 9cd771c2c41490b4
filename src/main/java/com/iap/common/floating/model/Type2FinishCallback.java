/*
 * Dismiss listener for a type-2 popup: it clears type2Showing so showPopupItem can start another
 * popup, then shows the next queued one.
 */
package com.iap.common.floating.model;

import com.iap.common.floating.FloatingDismissListener;

public final class Type2FinishCallback implements FloatingDismissListener {
    public final FloatViewManager manager;

    public Type2FinishCallback(FloatViewManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onDismiss() {
        manager.type2Showing = false;
        manager.showNextPending();
    }
}

/*
 * Dismiss listener for a type-1 popup: it clears type1Showing so showPopupItem can start another
 * popup, then shows the next queued one.
 */
package com.iap.common.floating.model;

import com.iap.common.floating.FloatingDismissListener;

public final class Type1FinishCallback implements FloatingDismissListener {
    public final FloatViewManager manager;

    public Type1FinishCallback(FloatViewManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onDismiss() {
        manager.type1Showing = false;
        manager.showNextPending();
    }
}

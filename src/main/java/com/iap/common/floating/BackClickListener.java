/*
 * Click listener that finishes the WebActivity it was built with; WebActivity attaches it to its
 * header back button.
 */
package com.iap.common.floating;

import android.view.View;

public final class BackClickListener implements View.OnClickListener {

    public final WebActivity activity;

    public BackClickListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}

/*
 * Handles the header back button of ClientExtraWebActivity: types "1" and "3" show the exit
 * dialog, and any other type finishes at once. Unlike the back key, it does not consult web
 * history.
 */
package com.iap.common.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

public final class ExtraWebBackListener implements View.OnClickListener {
    public final ClientExtraWebActivity activity;

    public ExtraWebBackListener(ClientExtraWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Log.d(activity.tag, "goBack");
        if (TextUtils.equals(activity.payType, "1") || TextUtils.equals(activity.payType, "3")) {
            activity.showExitDialog();
        } else {
            activity.finish();
        }
    }
}

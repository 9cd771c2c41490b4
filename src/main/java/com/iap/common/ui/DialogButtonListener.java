/*
 * Wraps a dialog's positive button. It calls the given listener with the dialog and
 * DialogInterface.BUTTON_POSITIVE, then dismisses the dialog even when the listener is null.
 */
package com.iap.common.ui;

import android.content.DialogInterface;
import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final AlertDialogView dialog;
    public final DialogInterface.OnClickListener listener;

    public DialogButtonListener(AlertDialogView dialog, DialogInterface.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        DialogInterface.OnClickListener listener = this.listener;
        if (listener != null) {
            listener.onClick(this.dialog, DialogInterface.BUTTON_POSITIVE);
        }
        this.dialog.dismiss();
    }
}

/*
 * Plain holder read by AlertDialogView.refreshContent; a null text leaves that part of the dialog
 * as the layout defines it.
 */
package com.iap.common.ui;

import android.content.DialogInterface;

public final class DialogParams {
    public String message;
    public String positiveText;
    public String negativeText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
}

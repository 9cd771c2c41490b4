/*
 * Bottom-anchored, full-width alert dialog whose content comes from a DialogParams assigned to
 * params before show. onCreate inflates the layout, finds the views and calls refreshContent.
 * refreshContent fills the message and buttons from the params and makes the dialog
 * non-cancelable, so only a button press closes it. Each button calls its listener, if one is set,
 * and then dismisses.
 */
package com.iap.common.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.iap.sdk.billingclient.R;

public final class AlertDialogView extends Dialog implements DialogInterface {
    /**
     * Must be set before show, because onCreate and refreshContent read it, which throws
     * NullPointerException when it is null.
     */
    public DialogParams params;
    public TextView titleView;
    public TextView messageView;
    public Button negativeButton;
    public Button positiveButton;

    public AlertDialogView(ClientExtraWebActivity ctx) {
        super(ctx);
    }

    public final void refreshContent() {
        if (titleView != null) {
            // The checked title text is null, so this test is always false and the title view is
            // always hidden.
            if (!TextUtils.isEmpty(null)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(null);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
        if (null != params.message) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(params.message);
        }
        if (null != params.negativeText) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(params.negativeText);
            DialogInterface.OnClickListener listener = params.negativeListener;
            // The negative listener gets BUTTON_NEGATIVE. It is captured when this line runs, so
            // later changes to params do not reach the button.
            negativeButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(AlertDialogView.this, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
            });
        }
        if (params.positiveText != null) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(params.positiveText);
            DialogInterface.OnClickListener listener = params.positiveListener;
            positiveButton.setOnClickListener(new DialogButtonListener(this, listener));
        }
        // Back and outside touches cannot close the dialog, so only the two buttons dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        if (getWindow() != null) {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE); //设置无标题
        }
        setContentView(R.layout.iap_alert_dialog_view);
        titleView = this.findViewById(R.id.alertTitle);
        messageView = this.findViewById(R.id.message);
        negativeButton = this.findViewById(R.id.button1);
        positiveButton = this.findViewById(R.id.button2);
        refreshContent();
        if (getWindow() != null) {
            Window window = getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Gravity and background are set after the full-width layout, which anchors the dialog at
        // the bottom across the screen width.
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        getWindow().setBackgroundDrawableResource(R.drawable.iap_alert_bottom_dialog_bg);
    }
}

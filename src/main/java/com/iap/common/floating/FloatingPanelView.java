/*
 * A panel view with a WebView and a close button whose layout is chosen by orientation when it is
 * constructed. A back key-down closes it through the shared panel manager.
 */
package com.iap.common.floating;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.iap.common.util.DeviceUtils;
import com.iap.common.web.SdkWebView;
import com.iap.sdk.billingclient.R;

/**
 * 由{@link com.iap.common.floating.FloatingPanelManager}显示的WebView面板
 */
public final class FloatingPanelView extends FrameLayout {

    public final SdkWebView webView;
    public final ViewGroup closeButton;

    public FloatingPanelView(Context context) {
        super(context);
        // Orientation is read only here, so the view keeps this layout; FloatingPanelManager
        // rebuilds it after a rotation.
        int layout = DeviceUtils.isLandscape(context) ?
                R.layout.iap_float_panel_view_land : R.layout.iap_float_panel_view_port;
        inflate(context, layout, this);
        webView = findViewById(R.id.panel_web_view);
        closeButton = findViewById(R.id.close);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key-down is consumed. It closes the panel without destroying the WebView
        // and snaps the float ball to the edge, while other events reach the children.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            PanelHolder.panelManager.dismiss(false);
            FloatBallHolder.ballController.snapToEdge();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}

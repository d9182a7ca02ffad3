package com.selvino.fp_vpn_pro;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Shows the scanner's toast popup near the bottom of the screen, centred, once the window can
 * take it; a finishing activity shows nothing.
 */
public final class PopupDisplayAction {
    public final CustomScannerActivity activity;
    public final PopupWindow popup;
    public final View rootView;
    public final ScaleFunction scale;

    public PopupDisplayAction(CustomScannerActivity activity, PopupWindow popup, View rootView, ScaleFunction scale) {
        this.activity = activity;
        this.popup = popup;
        this.rootView = rootView;
        this.scale = scale;
    }

    public final void invoke() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        popup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ((Number) scale.apply(80)).intValue());
    }
}

package com.selvino.fp_vpn_pro;

import android.app.Dialog;
import android.view.View;

/**
 * Every kind does the same thing and just dismisses the dialog. Kind only tells call sites apart,
 * so any value behaves identically.
 */
public final class DismissDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final Dialog dialog;

    public DismissDialogClickListener(Dialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int mode = this.kind;
        Dialog dialog = this.dialog;
        switch (mode) {
            case 0:
                int i3 = MainActivity.defaultIndex;
                dialog.dismiss();
                break;
            case 1:
                int i4 = MainActivity.defaultIndex;
                dialog.dismiss();
                break;
            case 2:
                int i5 = MainActivity.defaultIndex;
                dialog.dismiss();
                break;
            default:
                int i6 = MainActivity.defaultIndex;
                dialog.dismiss();
                break;
        }
    }
}

package com.selvino.fp_vpn_pro;

import android.content.DialogInterface;

import kotlin.jvm.internal.Ref;

/**
 * kind 0 sets element of the Ref.BooleanRef target to false. Any other kind treats the target as
 * MainActivity, turns auto-reconnect off and, through the null token, drops every pending handler
 * callback and message.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        int mode = this.kind;
        Object target = this.target;
        switch (mode) {
            case 0:
                ((Ref.BooleanRef) target).element = false;
                break;
            default:
                ((MainActivity) target).autoReconnect = false;
                ((MainActivity) target).handler.removeCallbacksAndMessages(null);
                break;
        }
    }
}

package com.selvino.fp_vpn_pro;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.Button;

/**
 * Completion action run on the UI thread (TaskRunner kind 15). Kind 0: the connection check ended, so the
 * running flag is cleared and the start button goes back to CHECK.
 */
public final class UiActionFunction {
    public final E1.h_2 state;
    public final int kind;
    public final Button button;

    public UiActionFunction(E1.h_2 state, int kind, Button button) {
        this.state = state;
        this.kind = kind;
        this.button = button;
    }

    public final void invoke() {
        this.state.b = false;
        this.button.setText("CHECK");
        this.button.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#0EA5E9")));
    }
}

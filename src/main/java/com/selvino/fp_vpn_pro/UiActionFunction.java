package com.selvino.fp_vpn_pro;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.Button;

import kotlin.jvm.internal.Ref;

/**
 * Completion action run on the UI thread (TaskRunner kind 15). Kind 0: the connection check ended, so the
 * running flag is cleared and the start button goes back to CHECK.
 */
public final class UiActionFunction {
    public final Ref.BooleanRef state;
    public final int kind;
    public final Button button;

    public UiActionFunction(Ref.BooleanRef state, int kind, Button button) {
        this.state = state;
        this.kind = kind;
        this.button = button;
    }

    public final void invoke() {
        this.state.element = false;
        this.button.setText("CHECK");
        this.button.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#0EA5E9")));
    }
}

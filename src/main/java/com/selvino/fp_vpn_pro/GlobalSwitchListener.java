/*
 * Saves a checkbox's new state straight to a global preference flag chosen by kind. 0 writes
 * global_mux_padding, 1 writes global_tcp_fast_open, and any other value writes
 * global_tcp_multipath. Each write uses apply, so it is queued asynchronously.
 */
package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import kotlin.jvm.internal.Intrinsics;

public final class GlobalSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final SharedPreferences prefs;

    public GlobalSwitchListener(SharedPreferences sharedPreferences, int kind) {
        this.kind = kind;
        this.prefs = sharedPreferences;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int mode = this.kind;
        SharedPreferences sharedPreferences = this.prefs;
        switch (mode) {
            case 0:
                // This Kotlin null check throws on a null buttonView before the preference is
                // written, even though the button is not otherwise read.
                Intrinsics.checkNotNullParameter(buttonView, "<unused var>");
                sharedPreferences.edit().putBoolean("global_mux_padding", isChecked).apply();
                break;
            case 1:
                Intrinsics.checkNotNullParameter(buttonView, "<unused var>");
                sharedPreferences.edit().putBoolean("global_tcp_fast_open", isChecked).apply();
                break;
            default:
                Intrinsics.checkNotNullParameter(buttonView, "<unused var>");
                sharedPreferences.edit().putBoolean("global_tcp_multipath", isChecked).apply();
                break;
        }
    }
}

package com.selvino.fp_vpn_pro;

import android.widget.ScrollView;
import android.widget.TextView;

import kotlin.jvm.internal.Ref;

/**
 * Receives the connection checker's log lines on the UI thread (posted through ServiceTaskRunner kind 6)
 * and appends them to the shared output while the check is still running.
 */
public final class LogLineCallback {
    public final Ref.BooleanRef checkState;
    public final StringBuilder outputBuilder;
    public final MainActivity activity;
    public final TextView outputTxt;
    public final ScrollView sv;

    public LogLineCallback(Ref.BooleanRef checkState, StringBuilder outputBuilder, MainActivity mainActivity, TextView outputTxt, ScrollView scrollView) {
        this.checkState = checkState;
        this.outputBuilder = outputBuilder;
        this.activity = mainActivity;
        this.outputTxt = outputTxt;
        this.sv = scrollView;
    }

    public final void onLogLine(String line) {
        // Lines arriving after the user pressed STOP are dropped.
        if (!this.checkState.element) {
            return;
        }
        MainActivity.appendLog(this.outputBuilder, this.outputTxt, this.sv, line);
    }
}

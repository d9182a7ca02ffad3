package com.selvino.fp_vpn_pro;

import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Receives the connection checker's log lines on the UI thread (posted through ServiceTaskRunner kind 6)
 * and appends them to the shared output while the check is still running.
 */
public final class LogLineCallback {
    public final E1.h_2 checkState;
    public final StringBuilder outputBuilder;
    public final MainActivity activity;
    public final TextView outputTxt;
    public final ScrollView sv;

    public LogLineCallback(E1.h_2 checkState, StringBuilder sb, MainActivity mainActivity, TextView textView, ScrollView scrollView) {
        this.checkState = checkState;
        this.outputBuilder = sb;
        this.activity = mainActivity;
        this.outputTxt = textView;
        this.sv = scrollView;
    }

    public final void onLogLine(String line) {
        // Lines arriving after the user pressed STOP are dropped.
        if (!this.checkState.b) {
            return;
        }
        MainActivity.appendLog(this.outputBuilder, this.outputTxt, this.sv, line);
    }
}

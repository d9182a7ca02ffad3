package com.selvino.fp_vpn_pro;

import android.widget.ScrollView;
import android.widget.TextView;

/** Asks the user, in the IP hunter log, to switch airplane mode on by hand. */
public final class LogUpdateTask implements Runnable {
    public final StringBuilder log;
    public final TextView view;
    public final ScrollView scrollView;

    public LogUpdateTask(StringBuilder log, TextView view, ScrollView scrollView) {
        this.log = log;
        this.view = view;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        MainActivity.appendLog(this.log, this.view, this.scrollView, "⚠️ Activez le Mode Avion ✈️ via le rideau de notification...");
    }
}

package com.selvino.fp_vpn_pro;

import android.widget.ScrollView;
import android.widget.TextView;

/** Tells the user, in the IP hunter log, that airplane mode is on and to switch it off after the pause. */
public final class AirplaneModeDetectedRunnable implements Runnable {
    public final long delayMs;
    public final StringBuilder log;
    public final TextView view;
    public final ScrollView scrollView;

    public AirplaneModeDetectedRunnable(long delayMs, StringBuilder sb, TextView textView, ScrollView scrollView) {
        this.delayMs = delayMs;
        this.log = sb;
        this.view = textView;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        MainActivity.appendLog(this.log, this.view, this.scrollView, "✈️ Mode Avion détecté. Désactivez-le après " + (this.delayMs / 1000.0) + "s...");
    }
}

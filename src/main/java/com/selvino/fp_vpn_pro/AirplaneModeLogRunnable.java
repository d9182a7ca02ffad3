/*
 * Posts one line to the on-screen log saying that airplane mode was switched on automatically. The
 * line includes the toggle's result text and the pause length in whole seconds.
 * ConnectionCheckTask hands it to runOnUiThread.
 */
package com.selvino.fp_vpn_pro;

import android.widget.ScrollView;
import android.widget.TextView;

import kotlin.jvm.internal.Ref;

public final class AirplaneModeLogRunnable implements Runnable {
    public final Ref.ObjectRef airplaneResult;
    public final StringBuilder log;
    public final ScrollView scrollView;
    public final TextView view;
    public final long delayMs;

    @Override // java.lang.Runnable
    public final void run() {
        // Integer division truncates: delayMs 2500 shows "Pause 2s", and any delay under 1000
        // shows "Pause 0s".
        MainActivity.appendLog(this.log, this.view, this.scrollView, "✈️ Mode Avion ACTIVÉ automatiquement (" + this.airplaneResult.element + ")... Pause " + (this.delayMs / 1000) + "s");
    }

    public AirplaneModeLogRunnable(Ref.ObjectRef airplaneResult, long delayMs, StringBuilder log, TextView view, ScrollView scrollView) {
        this.airplaneResult = airplaneResult;
        this.delayMs = delayMs;
        this.log = log;
        this.view = view;
        this.scrollView = scrollView;
    }
}

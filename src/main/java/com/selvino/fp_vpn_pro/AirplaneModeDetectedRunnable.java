package com.selvino.fp_vpn_pro;

import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The name ConnectionCheckTask gives AirplaneModeWarning: once airplane mode is seen switched on by
 * hand, the IP hunter log asks to switch it off again after the pause.
 */
public final class AirplaneModeDetectedRunnable extends AirplaneModeWarning {
    public AirplaneModeDetectedRunnable(long delayMs, StringBuilder log, TextView logView, ScrollView scrollView) {
        super(delayMs, log, logView, scrollView);
    }
}

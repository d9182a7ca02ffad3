package com.selvino.fp_vpn_pro;

import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Ajoute au journal l'avertissement indiquant que le mode avion est activé
 * et qu'il faut le désactiver pendant la pause.
 */
public class AirplaneModeWarning implements Runnable {

    /**
     * Duration in milliseconds. The message shows whole seconds with the remainder dropped, so
     * 1500 appears as "1s".
     */
    public final long pauseMillis;
    public final java.lang.StringBuilder logBuilder;
    public final TextView logView;
    public final ScrollView scrollView;

    public AirplaneModeWarning(long pauseMillis, java.lang.StringBuilder logBuilder, TextView logView,
                               ScrollView scrollView) {
        this.pauseMillis = pauseMillis;
        this.logBuilder = logBuilder;
        this.logView = logView;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        MainActivity.appendLog(logBuilder, logView, scrollView, "\u2708\ufe0f Mode Avion ACTIVÉ ! Veuillez le DÉSACTIVER maintenant (pause " + (pauseMillis / 1000) + "s)...");
    }
}

/*
 * Appends a message to the on-screen log wrapped in square brackets, so "reset ok" becomes "[reset
 * ok]". Both kind values produce identical output; ConnectionCheckTask passes 0 for the root path
 * and 1 for the plain reset.
 */
package com.selvino.fp_vpn_pro;

import android.widget.ScrollView;
import android.widget.TextView;

public final class LogAppendRunnable implements Runnable {
    public final StringBuilder log;
    public final String message;
    public final ScrollView scrollView;
    public final TextView view;
    public final int kind;

    @Override // java.lang.Runnable
    public final void run() {
        String text;
        switch (this.kind) {
            case 0:
                text = new StringBuilder("[").append(this.message).append(']').toString();
                // Uses the shared log builder, text view and scroll view, which is why
                // ConnectionCheckTask posts this through runOnUiThread.
                MainActivity.appendLog(this.log, this.view, this.scrollView, text);
                return;
            default:
                text = new StringBuilder("[").append(this.message).append(']').toString();
                MainActivity.appendLog(this.log, this.view, this.scrollView, text);
                return;
        }
    }

    public LogAppendRunnable(String message, StringBuilder log, TextView view, ScrollView scrollView, int kind) {
        this.kind = kind;
        this.message = message;
        this.log = log;
        this.view = view;
        this.scrollView = scrollView;
    }
}

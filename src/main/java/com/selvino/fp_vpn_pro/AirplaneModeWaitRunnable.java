/*
 * Appends one of two French console lines, saying airplane mode was turned off and the app is
 * waiting for the network named in networkRef. The type field picks the wording: 0 for the
 * automatic case, any other value for the other one. Both go through MainActivity.appendToConsole
 * with the shared log, text view and scroll view.
 */
package com.selvino.fp_vpn_pro;

import android.widget.ScrollView;
import android.widget.TextView;

import kotlin.jvm.internal.Ref;

public final class AirplaneModeWaitRunnable implements Runnable {
    public final int type;
    public final Ref.ObjectRef networkRef;
    public final StringBuilder log;
    public final TextView textView;
    public final ScrollView scrollView;

    public AirplaneModeWaitRunnable(Ref.ObjectRef networkRef, StringBuilder log, TextView textView, ScrollView scrollView, int type) {
        this.type = type;
        this.networkRef = networkRef;
        this.log = log;
        this.textView = textView;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                // networkRef.element is read when run() executes, not when the runnable is built, so the
                // message shows its value at that moment.
                String message = "\u23f3 Mode Avion d\u00e9sactiv\u00e9 automatiquement. En attente du r\u00e9seau " + this.networkRef.element
                        + "...";
                MainActivity.appendToConsole(this.log, this.textView, this.scrollView, message);
                break;
            }
            // Any type other than 0 lands here, for example 1 or -1.
            default: {
                String message = "\u23f3 Mode Avion d\u00e9sactiv\u00e9. En attente du r\u00e9tablissement du r\u00e9seau "
                        + this.networkRef.element + "...";
                MainActivity.appendToConsole(this.log, this.textView, this.scrollView, message);
                break;
            }
        }
    }
}

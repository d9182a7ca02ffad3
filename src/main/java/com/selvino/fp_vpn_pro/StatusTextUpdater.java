package com.selvino.fp_vpn_pro;

import android.widget.TextView;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Ref;

/**
 * Writes the polled address into the view on the UI thread. Both kinds behave the same.
 */
public final class StatusTextUpdater implements Runnable {
    public final int kind;
    public final Ref.ObjectRef state;
    public final String text;
    public final TextView view;

    @Override // java.lang.Runnable
    public final void run() {
        String str;
        switch (this.kind) {
            case 0:
                if (StringsKt.isBlank(this.text)) {
                    StringBuilder sb = new StringBuilder("0.0.0.0 (En attente du réseau ");
                    sb.append(this.state.element);
                    sb.append("...)");
                    str = sb.toString();
                } else {
                    str = this.text;
                }
                this.view.setText(str);
                return;
            default:
                if (StringsKt.isBlank(this.text)) {
                    StringBuilder sb2 = new StringBuilder("0.0.0.0 (En attente du réseau ");
                    sb2.append(this.state.element);
                    sb2.append("...)");
                    str = sb2.toString();
                } else {
                    str = this.text;
                }
                this.view.setText(str);
                return;
        }
    }

    public StatusTextUpdater(TextView textView, String str, Ref.ObjectRef stateHolder, int i) {
        this.kind = i;
        this.view = textView;
        this.text = str;
        this.state = stateHolder;
    }
}

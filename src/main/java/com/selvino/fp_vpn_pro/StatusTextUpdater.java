package com.selvino.fp_vpn_pro;

import android.widget.TextView;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Ref;

public final class StatusTextUpdater implements Runnable {
    public final int kind;
    public final Ref.ObjectRef state;
    public final String text;
    public final TextView view;

    @Override // java.lang.Runnable
    public final void run() {
        String shownText;
        switch (this.kind) {
            case 0:
                if (StringsKt.isBlank(this.text)) {
                    StringBuilder sb = new StringBuilder("0.0.0.0 (En attente du réseau ");
                    // The holder is read when run executes, not when the updater is created, so a
                    // change made in between appears here.
                    sb.append(this.state.element);
                    sb.append("...)");
                    shownText = sb.toString();
                } else {
                    shownText = this.text;
                }
                this.view.setText(shownText);
                return;
            default:
                if (StringsKt.isBlank(this.text)) {
                    StringBuilder sb = new StringBuilder("0.0.0.0 (En attente du réseau ");
                    sb.append(this.state.element);
                    sb.append("...)");
                    shownText = sb.toString();
                } else {
                    shownText = this.text;
                }
                this.view.setText(shownText);
                return;
        }
    }

    public StatusTextUpdater(TextView view, String text, Ref.ObjectRef stateHolder, int kind) {
        this.kind = kind;
        this.view = view;
        this.text = text;
        this.state = stateHolder;
    }
}

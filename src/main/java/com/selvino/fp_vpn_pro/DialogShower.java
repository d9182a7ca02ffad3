package com.selvino.fp_vpn_pro;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds and shows a prepared dialog when run (posted to the UI thread); kind tells which prompt
 * it is (2 is the update prompt).
 */
public final class DialogShower implements Runnable {
    public final AlertDialog.Builder builder;
    public final int kind;

    public DialogShower(AlertDialog.Builder builder, int kind) {
        this.builder = builder;
        this.kind = kind;
    }

    @Override
    public final void run() {
        builder.show();
    }
}

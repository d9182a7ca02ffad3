package com.selvino.fp_vpn_pro;

import android.content.DialogInterface;

import capture.ScanSession;

/**
 * Shared cancel handler. Kind 0 records that the trial-expired dialog was dismissed; any other
 * kind calls finish() on the target's activity.
 */
public final class CancelDialogListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                // Mode 0 is Context.MODE_PRIVATE. apply() writes in the background, so the cancel
                // callback does not block.
                mainActivity.getSharedPreferences("fp_vpn_prefs", 0).edit()
                        .putBoolean("trial_expired_dialog_dismissed", true).apply();
                return;
            default:
                ((ScanSession) this.target).activity.finish();
                return;
        }
    }

    public CancelDialogListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}

package com.selvino.fp_vpn_pro;

import androidx.appcompat.app.AlertDialog;

/**
 * Carries the result of an export permission check into the action that follows it.
 */
public final class ExportRunnable implements Runnable {
    public final boolean allowed;
    public final MainActivity activity;
    public final String errorMessage;
    public final AlertDialog dialog;
    public final String configName;
    public final String configPayload;

    public ExportRunnable(boolean allowed, MainActivity activity, String errorMessage, AlertDialog dialog,
            String configName, String configPayload) {
        this.allowed = allowed;
        this.activity = activity;
        this.errorMessage = errorMessage;
        this.dialog = dialog;
        this.configName = configName;
        this.configPayload = configPayload;
    }

    @Override
    public final void run() {
        // When export is refused, the dialog is left open. A null errorMessage falls back to the
        // default internet-required text in both the log and the status line.
        if (!allowed) {
            String message = errorMessage;
            activity.appendLog("[Export Erreur] ".concat(message == null ? "Connexion Internet requise." : message));
            activity.showStatus(1, "\u26a0\ufe0f Exportation refus\u00e9e : "
                    .concat(message == null ? "Connexion Internet requise pour exporter une configuration avec des limites."
                    : message));
            return;
        }
        // The dialog is dismissed before exporting, and only on the allowed path.
        dialog.dismiss();
        activity.exportConfig(configName, configPayload);
    }
}

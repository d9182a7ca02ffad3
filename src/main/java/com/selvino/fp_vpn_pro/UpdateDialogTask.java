/*
 * Runnable that builds an update prompt showing the version and changelog. Its confirm button
 * hands the download URL to ServerDialogListener in mode 1. The builder goes to the activity's
 * postToUi under the "app_update" key. A mandatory update gets no "later" button and cannot be
 * dismissed.
 */
package com.selvino.fp_vpn_pro;

import androidx.appcompat.app.AlertDialog;

public final class UpdateDialogTask implements Runnable {
    public final MainActivity activity;
    public final String changelog;
    public final boolean mandatory;
    public final String downloadUrl;
    public final String version;
    
    public UpdateDialogTask(String version, String changelog, MainActivity activity, boolean mandatory, String downloadUrl) {
        this.version = version;
        this.changelog = changelog;
        this.activity = activity;
        this.mandatory = mandatory;
        this.downloadUrl = downloadUrl;
    }
    
    @Override
    public final void run() {
        final boolean mandatory = this.mandatory;
        final StringBuilder sb = new StringBuilder();
        sb.append("Une nouvelle version (v");
        sb.append(this.version);
        sb.append(") est disponible.\n\nChangements :\n");
        sb.append(this.changelog);
        sb.append("\n\nVoulez-vous la t\u00e9l\u00e9charger et l'installer maintenant ?");
        final String string = sb.toString();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle("Mise \u00e0 jour disponible");
        builder.setMessage(string);
        // Controls whether back or a tap outside can dismiss the prompt.
        builder.setCancelable(!mandatory);
        // In mode 1 the listener downloads from downloadUrl, or calls openPlayStore when that URL
        // is blank.
        builder.setPositiveButton("Mettre \u00e0 jour", new ServerDialogListener(this.downloadUrl, this.activity, 1));
        if (!mandatory) {
            builder.setNegativeButton("Plus tard", null);
        }
        else {
            // Cancelable is already false from the earlier call here; this branch matters only
            // because it skips the negative button.
            builder.setCancelable(false);
        }
        this.activity.postToUi("app_update", new DialogShower(builder, 2));
    }
}

/*
 * Handles the link button of an announcement dialog. It tries to open url in an external viewer,
 * then marks the announcement seen by id and tag and dismisses the dialog. A failure to open the
 * link is only logged, so the announcement is still marked seen and closed.
 */
package com.selvino.fp_vpn_pro;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import androidx.appcompat.app.AlertDialog;

public final class OpenUrlClickListener implements View.OnClickListener {
    public final String url;
    public final MainActivity activity;
    public final int id;
    public final String tag;
    public final AlertDialog dialog;

    public OpenUrlClickListener(String url, MainActivity mainActivity, int id, String tag, AlertDialog alertDialog) {
        this.url = url;
        this.activity = mainActivity;
        this.id = id;
        this.tag = tag;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        String url = this.url;
        MainActivity activity = this.activity;

        try {
            // Uri.parse does not validate the string; if no activity can handle the intent,
            // startActivity throws and the catch below logs it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("MainActivity", "Failed to open announcement URL: " + e.getMessage());
        }

        activity.markAnnouncementSeen(id, tag);
        dialog.dismiss();
    }
}

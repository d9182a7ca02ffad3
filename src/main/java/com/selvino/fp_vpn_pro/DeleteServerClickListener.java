/*
 * Asks the user to confirm before a server is removed from the custom server list. The Supprimer
 * button passes every captured value unchanged to DeleteServerConfirmListener, which does the
 * removal. Annuler only closes the confirmation and leaves the picker open.
 */
package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public final class DeleteServerClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final ServerItem server;
    public final ArrayList servers;
    public final SharedPreferences prefs;
    /**
     * This is the selection index captured when the listener was created. It is not re-read from
     * prefs, so the confirm step works from this snapshot.
     */
    public final int selectedIndex;
    public final AlertDialog pickerDialog;

    public DeleteServerClickListener(int selectedIndex, SharedPreferences sharedPreferences, ServerItem serverItem, MainActivity mainActivity, AlertDialog pickerDialog, ArrayList servers) {
        this.activity = mainActivity;
        this.server = serverItem;
        this.servers = servers;
        this.prefs = sharedPreferences;
        this.selectedIndex = selectedIndex;
        this.pickerDialog = pickerDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        MainActivity mainActivity = this.activity;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mainActivity, R.style.AlertDialogTheme);
        alertBuilder.setTitle("Supprimer le serveur");
        alertBuilder.setMessage("Voulez-vous vraiment supprimer le serveur \"" + this.server.name + "\" ?");
        alertBuilder.setPositiveButton("Supprimer", new DeleteServerConfirmListener(this.selectedIndex, this.prefs, this.server, mainActivity, this.pickerDialog, this.servers));
        // A null listener on Annuler just closes this dialog, so nothing is removed and
        // pickerDialog stays shown.
        alertBuilder.setNegativeButton("Annuler", null);
        alertBuilder.show();
    }
}

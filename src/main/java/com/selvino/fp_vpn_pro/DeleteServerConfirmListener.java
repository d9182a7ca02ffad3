/*
 * Removes one server from the custom list and writes the remaining list back to preferences as a
 * JSON array. It then moves the saved selection so it still points at the same server, and
 * rebuilds the picker by dismissing it and calling showServerPicker again.
 */
package com.selvino.fp_vpn_pro;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import org.json.JSONArray;

public final class DeleteServerConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final ArrayList servers;
    public final SharedPreferences prefs;
    public final ServerItem server;
    public final AlertDialog pickerDialog;
    public final int selectedIndex;

    public DeleteServerConfirmListener(int selectedIndex, SharedPreferences sharedPreferences, ServerItem serverItem, MainActivity mainActivity, AlertDialog pickerDialog, ArrayList servers) {
        this.servers = servers;
        this.server = serverItem;
        this.prefs = sharedPreferences;
        this.selectedIndex = selectedIndex;
        this.activity = mainActivity;
        this.pickerDialog = pickerDialog;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int index = this.server.index;
        // Item indices sit one above list positions, so item 3 is removed from position 2. The
        // caller's list is changed in place.
        this.servers.remove(index - 1);
        String string = new JSONArray(this.servers).toString();
        SharedPreferences sharedPreferences = this.prefs;
        sharedPreferences.edit().putString("custom_servers_list", string).apply();
        int current = this.selectedIndex;
        // Deleting the selected server resets the selection to index 0 and drops its IP. Deleting
        // an earlier server shifts the selection down, e.g. selected 5 after deleting 3 becomes 4.
        // Deleting a later server needs no change.
        if (current == index) {
            sharedPreferences.edit().putInt("selected_server_index", 0).remove("selected_server_ip").apply();
        } else if (current > index) {
            sharedPreferences.edit().putInt("selected_server_index", current - 1).apply();
        }
        MainActivity mainActivity = this.activity;
        mainActivity.updateServerSelector();
        this.pickerDialog.dismiss();
        mainActivity.showServerPicker();
    }
}

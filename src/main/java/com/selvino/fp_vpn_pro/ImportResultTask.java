/*
 * Finishes a config import on the activity once the server has answered. A refusal is logged and
 * shown as a long toast. An acceptance raises a per-key import counter in SharedPreferences and
 * then hands the parsed map to the activity.
 */
package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;

import java.util.LinkedHashMap;

/** Applies an accepted config import or reports a refused one. */
public final class ImportResultTask implements Runnable {
    public final boolean success;
    public final MainActivity activity;
    public final String message;
    public final SharedPreferences preferences;
    public final String key;
    public final int count;
    public final LinkedHashMap map;


    public ImportResultTask(boolean success, MainActivity mainActivity, String message, SharedPreferences sharedPreferences, String key, int count, LinkedHashMap linkedHashMap) {
this.success = success;
        this.activity = mainActivity;
        this.message = message;
        this.preferences = sharedPreferences;
        this.key = key;
        this.count = count;
        this.map = linkedHashMap;
    }


    @Override
    public final void run() {
if (!this.success) {
    String responseMessage = this.message;
    String displayMsg = responseMessage;
    // The log line and the toast fall back to different default texts when the server sent no
    // message; a non-null message is used unchanged in both.
    if (responseMessage == null) {
        displayMsg = "Importation refusée par le serveur.";
    }
    this.activity.updateLogs("[Import Erreur] " + displayMsg);
    MainActivity activity = this.activity;
    String defaultMsg = "Connexion Internet requise pour cette configuration.";
    String msg2 = responseMessage;
    if (msg2 == null) {
        msg2 = defaultMsg;
    }
    activity.showToast(1, "⚠️ Importation refusée : " + msg2);
} else {
    SharedPreferences helper = this.preferences;
    // The counter is stored as count + 1 under import_count_ followed by the key, so a count of 2
    // becomes 3; apply writes in the background, and this write is queued before importConfig
    // runs.
    helper.edit().putInt("import_count_".concat(this.key), this.count + 1).apply();
    MainActivity ma = this.activity;
    ma.importConfig(this.map);
}
}
}

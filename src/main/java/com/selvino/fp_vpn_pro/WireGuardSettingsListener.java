/*
 * Saves the WireGuard part of the protocol settings dialog to shared preferences when its button
 * is pressed. It then has the main activity refresh its home state, log the change and show a
 * toast.
 */
package com.selvino.fp_vpn_pro;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import util.TextHelper;

/**
 * Save button of the WireGuard section of dialog_protocol_settings_modern, under the keys
 * ServerSettingsClickListener loads.
 */
public final class WireGuardSettingsListener implements DialogInterface.OnClickListener {
    public final EditText sniField;
    public final CheckBox sniSpoofingCheck;
    public final SharedPreferences prefs;
    public final MainActivity activity;

    public WireGuardSettingsListener(EditText sniField, CheckBox sniSpoofingCheck, SharedPreferences prefs, MainActivity activity) {
        this.sniField = sniField;
        this.sniSpoofingCheck = sniSpoofingCheck;
        this.prefs = prefs;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("custom_wg_sni", TextHelper.textOf(sniField));
        editor.putBoolean("custom_wg_sni_spoofing", sniSpoofingCheck.isChecked());
        // The same edit marks WireGuard as the active protocol, so the SNI, the spoofing flag and
        // the protocol choice are written together by a single apply.
        editor.putString("active_protocol_key", "wireguard");
        editor.apply();

        // apply updates the in-memory preferences at once and writes to disk later, so code that
        // reads the preferences from here on sees the new values.
        activity.refreshHomeState();
        activity.updateLogs("[Paramètres] Mis à jour pour WireGuard");
        activity.showToast(Toast.LENGTH_SHORT, "Paramètres enregistrés !");
    }
}

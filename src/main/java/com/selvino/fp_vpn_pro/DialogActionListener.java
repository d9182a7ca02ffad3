/*
 * Serves as the positive-button handler for three dialogs, each constructor storing its five
 * arguments in the untyped slots first to fifth and fixing the mode. onClick casts the slots back
 * according to mode, so a slot must be read with the type that its own constructor put there. The
 * Shadowsocks and per-app branches write to SharedPreferences and then report through the
 * activity's log and toast. The assistant branch only opens a settings screen and prints a hint in
 * the test console.
 */
package com.selvino.fp_vpn_pro;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import java.util.Set;

import org.json.JSONArray;

import util.TextHelper;

/**
 * Positive button of three dialogs; the constructor picks the mode: 0 saves the Shadowsocks
 * section of dialog_protocol_settings_modern, 1 opens the digital-assistant settings for the
 * airplane-mode test, 2 saves the per-app routing dialog.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Chooses the onClick branch; any value other than 0 and 1 takes the per-app branch, which
     * only the third constructor sets up.
     */
    public final int mode;
    /**
     * In mode 0 the slots hold the SNI field, spoofing box, CDN box and prefs; in mode 1 the test
     * button, dump, result view and scroll view; in mode 2 the switch, mode spinner, package set
     * and prefs. fifth is the activity in all three constructors.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    // Shadowsocks settings
    public DialogActionListener(EditText sniField, CheckBox sniSpoofingCheck, CheckBox cdnCheck, SharedPreferences prefs, MainActivity activity) {
        this.mode = 0;
        this.first = sniField;
        this.second = sniSpoofingCheck;
        this.third = cdnCheck;
        this.fourth = prefs;
        this.fifth = activity;
    }

    // "GO TO SETTINGS" of the assistant warning
    public DialogActionListener(MainActivity activity, Button testButton, StringBuilder dump, TextView resultView, ScrollView scrollView) {
        this.mode = 1;
        this.fifth = activity;
        this.first = testButton;
        this.second = dump;
        this.third = resultView;
        this.fourth = scrollView;
    }

    // Per-app routing
    public DialogActionListener(SharedPreferences prefs, SwitchCompat enableSwitch, Spinner modeSpinner, Set<String> packages, MainActivity activity) {
        this.mode = 2;
        this.fourth = prefs;
        this.first = enableSwitch;
        this.second = modeSpinner;
        this.third = packages;
        this.fifth = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cast before the switch because every branch needs the activity.
        MainActivity activity = (MainActivity) this.fifth;
        switch (this.mode) {
            case 0: {
                SharedPreferences prefs = (SharedPreferences) this.fourth;
                SharedPreferences.Editor editor = prefs.edit();
                // Saving the SNI, spoofing and CDN values also makes shadowsocks the active
                // protocol key, which resolveProtocolKey prefers for FP_VPN accounts.
                editor.putString("custom_ss_sni", TextHelper.textOf((EditText) this.first));
                editor.putBoolean("custom_ss_sni_spoofing", ((CheckBox) this.second).isChecked());
                editor.putBoolean("custom_ss_cdn", ((CheckBox) this.third).isChecked());
                editor.putString("active_protocol_key", "shadowsocks");
                // apply writes in the background, but the in-memory preferences change at once, so
                // refreshHomeState on the next line already sees the new active protocol key.
                editor.apply();
                activity.refreshHomeState();
                activity.updateLogs("[Paramètres] Mis à jour pour Shadowsocks");
                activity.showToast(Toast.LENGTH_SHORT, "Paramètres enregistrés !");
                break;
            }
            case 1: {
                StringBuilder dump = (StringBuilder) this.second;
                try {
                    // Opens the voice input settings screen, which lists the digital assistant
                    // choice; a device without that screen gets the general settings instead.
                    activity.startActivity(new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
                // The hint is appended whichever settings screen opened.
                MainActivity.appendToConsole(dump, (TextView) this.third, (ScrollView) this.fourth,
                        "[!] Définissez FP_VPN PRO comme assistant numérique puis relancez le test.");
                break;
            }
            default: {
                // The three values go into one editor chain: the enable flag, the bypass flag, and
                // the package set stored as a JSON array string.
                SharedPreferences prefs = (SharedPreferences) this.fourth;
                // The unchecked cast relies on the third constructor, which is the only one that
                // puts a Set<String> in third.
                Set<String> packages = (Set<String>) this.third;
                // Position 0 of the mode spinner is "Bypass Selected", position 1 "Route Only Selected".
                prefs.edit()
                        .putBoolean("per_app_enabled", ((SwitchCompat) this.first).isChecked())
                        .putBoolean("per_app_bypass", ((Spinner) this.second).getSelectedItemPosition() == 0)
                        .putString("per_app_blocked_list", new JSONArray(packages).toString())
                        .apply();
                // Reports how many packages were saved, counted from the set as passed in.
                activity.updateLogs("[Per-App] " + packages.size() + " application(s) enregistrée(s).");
                activity.showToast(Toast.LENGTH_SHORT, "Paramètres enregistrés !");
                break;
            }
        }
    }
}

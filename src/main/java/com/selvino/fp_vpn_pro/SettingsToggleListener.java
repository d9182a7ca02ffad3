/*
 * Handles taps on the three settings checkboxes: mode 0 for warp, 1 for adblock and any other
 * value for torrent. Each mode reads the checkbox's new state and picks the active profile,
 * falling back to the one stored in the database. It then resolves that profile's host, disables
 * the checkbox and sends a toggleFeature request with the feature name, credentials and an
 * identifier. The result goes to a GlobalToggleCallback whose last argument is 0 for warp, 2 for
 * adblock and 1 for torrent. Torrent adds a quota check before anything is sent.
 */
package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;
import android.view.View;

import kotlin.text.StringsKt;
import androidx.appcompat.app.AlertDialog;

public final class SettingsToggleListener implements View.OnClickListener {

    public final int mode; // 0: warp · 1: adblock · autre: torrent
    public final MainActivity activity;
    public final SharedPreferences preferences;

    public SettingsToggleListener(MainActivity activity, SharedPreferences preferences, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                MainActivity activity = this.activity;
                boolean enable = activity.cbSettingsWarp.isChecked();
                VpnProfile profile = activity.currentProfile;
                // currentProfile takes precedence, and the stored selection is loaded only when no
                // profile is active. If both are missing, the request still goes out with an empty
                // host and null credentials.
                if (profile == null) {
                    profile = activity.dbHelper.loadSelectedProfile();
                }
                String host = profile != null ? profile.getHost() : null;
                String safeHost = ApiClient.resolveHost(ApiClient.Companion.getInstance(activity), host != null ? host : "");
                // Disabled before the request is sent, so the box cannot be tapped again from
                // here. This listener never enables it again.
                activity.cbSettingsWarp.setEnabled(false);
                GlobalToggleCallback callback = new GlobalToggleCallback(activity, this.preferences, enable, 0);
                ApiClient$Companion companion = ApiClient.Companion;
                companion.getInstance(activity).toggleFeature(
                    "warp", enable, safeHost,
                    profile != null ? profile.getUsername() : null,
                    profile != null ? profile.getPassword() : null,
                    preferences.getString("sync_uuid", "") != null ? preferences.getString("sync_uuid", "") : preferences.getString("uuid", ""),
                    callback);
                return;
            }
            case 1: {
                MainActivity activity = this.activity;
                boolean enable = activity.cbSettingsAdblock.isChecked();
                VpnProfile profile = activity.currentProfile;
                if (profile == null) {
                    profile = activity.dbHelper.loadSelectedProfile();
                }
                String host = profile != null ? profile.getHost() : null;
                String safeHost = ApiClient.resolveHost(ApiClient.Companion.getInstance(activity), host != null ? host : "");
                activity.cbSettingsAdblock.setEnabled(false);
                // Adblock uses callback code 2, not 1, so the callback codes do not follow the
                // mode numbers.
                GlobalToggleCallback callback = new GlobalToggleCallback(activity, this.preferences, enable, 2);
                ApiClient$Companion companion = ApiClient.Companion;
                companion.getInstance(activity).toggleFeature(
                    "adblock", enable, safeHost,
                    profile != null ? profile.getUsername() : null,
                    profile != null ? profile.getPassword() : null,
                    preferences.getString("sync_uuid", "") != null ? preferences.getString("sync_uuid", "") : preferences.getString("uuid", ""),
                    callback);
                return;
            }
            default: {
                MainActivity activity = this.activity;
                boolean enable = activity.cbSettingsTorrent.isChecked();
                boolean wasBlocked = this.preferences.getBoolean("torrent_blocked", false);
                // Only enabling is stopped. When torrent_blocked is set, the tap is undone by
                // unchecking the box, a dialog explains the quota and no request is sent. Turning
                // the option off still goes through while it is blocked.
                if (enable && wasBlocked) {
                    activity.cbSettingsTorrent.setChecked(false);
                    String resetDate = this.preferences.getString("torrent_reset_date", "");
                    String dateText = resetDate != null ? resetDate : "";
                    // When the date text is blank, the message has no date. Otherwise the
                    // reset date is appended on its own line.
                    String message =
                        StringsKt.isBlank(dateText)
                            ? "Votre quota mensuel pour le protocole BitTorrent / P2P a été atteint pour ce mois." :
                            "Votre quota mensuel pour le protocole BitTorrent / P2P a été atteint.\n\nL'option sera automatiquement réactivable le " + dateText + ".";
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.FullScreenDialogStyle);
                    builder.setTitle("⚠️ Quota BitTorrent Épuisé");
                    builder.setMessage(message);
                    builder.setPositiveButton("Compris", null);
                    builder.show();
                    return;
                }
                VpnProfile profile = activity.currentProfile;
                if (profile == null) {
                    profile = activity.dbHelper.loadSelectedProfile();
                }
                String host = profile != null ? profile.getHost() : null;
                String safeHost = ApiClient.resolveHost(ApiClient.Companion.getInstance(activity), host != null ? host : "");
                activity.cbSettingsTorrent.setEnabled(false);
                GlobalToggleCallback callback = new GlobalToggleCallback(activity, this.preferences, enable, 1);
                ApiClient$Companion companion = ApiClient.Companion;
                companion.getInstance(activity).toggleFeature(
                    "torrent", enable, safeHost,
                    profile != null ? profile.getUsername() : null,
                    profile != null ? profile.getPassword() : null,
                    preferences.getString("sync_uuid", "") != null ? preferences.getString("sync_uuid", "") : preferences.getString("uuid", ""),
                    callback);
                return;
            }
        }
    }
}

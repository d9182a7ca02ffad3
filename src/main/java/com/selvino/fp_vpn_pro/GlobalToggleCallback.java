/*
 * Handles the result of a request that turned a server-side feature on or off, chosen by kind: 0
 * for WARP, 1 for BitTorrent and any other value for the ad blocker. The matching checkbox is
 * re-enabled first. On success, enabled is saved to the feature's preference and a confirming
 * toast is shown. On failure, the checkbox is flipped back to !enabled and the returned message,
 * or a default one, is shown. For BitTorrent, a failure flagged as quota exceeded also records the
 * block in preferences.
 */
package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import java.util.Map;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class GlobalToggleCallback implements TriConsumer {
    public final int kind;
    public final MainActivity activity;
    /**
     * This is the state the toggle asked for. On success it is stored, and on failure the checkbox
     * is reset to its opposite.
     */
    public final boolean enabled;
    public final SharedPreferences prefs;

    public GlobalToggleCallback(MainActivity mainActivity, SharedPreferences sharedPreferences, boolean enabled, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.prefs = sharedPreferences;
        this.enabled = enabled;
    }

    @Override
    public final void accept(Object successObj, Object responseObj, Object messageObj) {
        int mode = this.kind;
        boolean enabled = this.enabled;
        boolean hasResetDate = false;
        // successObj must be a non-null Boolean and messageObj a String or null. response may be
        // null, and the torrent branch checks for that before reading from it.
        boolean success = ((Boolean) successObj).booleanValue();
        Map response = (Map) responseObj;
        String message = (String) messageObj;
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0:
                View warpView = mainActivity.cbSettingsWarp;
                // The Kotlin lateinit guard throws if the activity's checkbox was never assigned,
                // so this callback must only run after the settings views exist.
                if (warpView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cbSettingsWarp");
                    throw null;
                }
                // The box is re-enabled before the outcome is checked, so it becomes usable again
                // whether the request succeeded or failed.
                warpView.setEnabled(true);
                if (success) {
                    this.prefs.edit().putBoolean("global_warp", enabled).apply();
                    mainActivity.showToast(Toast.LENGTH_SHORT, enabled ? "Cloudflare WARP activé sur le serveur" : "Cloudflare WARP désactivé");
                    return;
                }
                CompoundButton warpBox = mainActivity.cbSettingsWarp;
                if (warpBox == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cbSettingsWarp");
                    throw null;
                }
                // Undoes the user's change on failure. For example, a failed request to enable
                // leaves the box unchecked and global_warp untouched.
                warpBox.setChecked(!enabled);
                if (message == null) {
                    message = "Échec de synchronisation WARP avec le serveur";
                }
                mainActivity.showToast(Toast.LENGTH_SHORT, message);
                return;
            case 1:
                View torrentView = mainActivity.cbSettingsTorrent;
                if (torrentView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cbSettingsTorrent");
                    throw null;
                }
                torrentView.setEnabled(true);
                if (success) {
                    this.prefs.edit().putBoolean("global_torrent", enabled).apply();
                    mainActivity.showToast(Toast.LENGTH_SHORT, enabled ? "BitTorrent / P2P autorisé" : "BitTorrent / P2P désactivé");
                    return;
                }
                // Only a Boolean TRUE under quota_exceeded counts. A missing key, false or the
                // string "true" all skip the block and just revert the checkbox.
                Object quotaExceeded = response != null ? response.get("quota_exceeded") : null;
                if (Intrinsics.areEqual(quotaExceeded instanceof Boolean ? (Boolean) quotaExceeded : null, Boolean.TRUE)) {
                    // torrent_blocked is only ever set to true here, and nothing in this callback
                    // clears it, even on a later success.
                    this.prefs.edit().putBoolean("torrent_blocked", true).apply();
                    Object resetDate = response != null ? response.get("reset_date") : null;
                    String resetDateText = resetDate instanceof String ? (String) resetDate : null;
                    // The reset date is stored only when it is a string that is not blank.
                    // Otherwise any earlier torrent_reset_date is kept.
                    if (resetDateText != null && !StringsKt.isBlank(resetDateText)) {
                        hasResetDate = true;
                    }
                    if (hasResetDate) {
                        this.prefs.edit().putString("torrent_reset_date", resetDateText).apply();
                    }
                }
                CompoundButton torrentBox = mainActivity.cbSettingsTorrent;
                if (torrentBox == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cbSettingsTorrent");
                    throw null;
                }
                // Runs for every torrent failure, quota related or not, after any block flags have
                // been written.
                torrentBox.setChecked(!enabled);
                if (message == null) {
                    message = "Échec de synchronisation BitTorrent avec le serveur";
                }
                mainActivity.showToast(Toast.LENGTH_SHORT, message);
                return;
            default:
                View adblockView = mainActivity.cbSettingsAdblock;
                if (adblockView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cbSettingsAdblock");
                    throw null;
                }
                adblockView.setEnabled(true);
                if (success) {
                    this.prefs.edit().putBoolean("global_adblock", enabled).apply();
                    mainActivity.showToast(Toast.LENGTH_SHORT, enabled ? "Bloqueur de publicités activé sur le serveur" : "Bloqueur de publicités désactivé");
                    return;
                }
                CompoundButton adblockBox = mainActivity.cbSettingsAdblock;
                if (adblockBox == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cbSettingsAdblock");
                    throw null;
                }
                // Ad blocker failures follow the WARP path: the box is reverted, global_adblock
                // keeps its old value, and a fixed message is used when none is given.
                adblockBox.setChecked(!enabled);
                if (message == null) {
                    message = "Échec de synchronisation AdBlock avec le serveur";
                }
                mainActivity.showToast(Toast.LENGTH_SHORT, message);
                return;
        }
    }
}

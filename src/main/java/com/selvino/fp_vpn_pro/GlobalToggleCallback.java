package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import java.util.Map;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Handles the server's reply to a toggle. kind 0 is the WARP checkbox, 1 is torrent and any other
 * value is adblock. The arguments are a success flag, an optional response map and an optional
 * message. enabled is the value that was requested.
 */
public final class GlobalToggleCallback implements TriConsumer {
    public final int kind;
    public final MainActivity activity;
    public final boolean enabled;
    public final SharedPreferences prefs;

    public GlobalToggleCallback(MainActivity mainActivity, SharedPreferences sharedPreferences, boolean z, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.prefs = sharedPreferences;
        this.enabled = z;
    }

    @Override
    public final void accept(Object obj, Object obj2, Object obj3) {
        int mode = this.kind;
        boolean z = this.enabled;
        boolean hasResetDate = false;
        boolean zBooleanValue = ((Boolean) obj).booleanValue();
        Map map = (Map) obj2;
        String str = (String) obj3;
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0:
                View view = mainActivity.cbSettingsWarp;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cbSettingsWarp");
                    throw null;
                }
                // The checkbox is re-enabled on both success and failure.
                view.setEnabled(true);
                // On success only, the requested value is saved to preferences. On failure, the
                // preference keeps its old value.
                if (zBooleanValue) {
                    this.prefs.edit().putBoolean("global_warp", z).apply();
                    mainActivity.showToast(Toast.LENGTH_SHORT, z ? "Cloudflare WARP activé sur le serveur" : "Cloudflare WARP désactivé");
                    return;
                }
                CompoundButton compoundButton = mainActivity.cbSettingsWarp;
                if (compoundButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cbSettingsWarp");
                    throw null;
                }
                // Reverting the checkbox fires any checked-change listener attached to it.
                compoundButton.setChecked(!z);
                // A null server message is replaced by a fixed fallback text.
                if (str == null) {
                    str = "Échec de synchronisation WARP avec le serveur";
                }
                mainActivity.showToast(Toast.LENGTH_SHORT, str);
                return;
            case 1:
                View view2 = mainActivity.cbSettingsTorrent;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cbSettingsTorrent");
                    throw null;
                }
                view2.setEnabled(true);
                if (zBooleanValue) {
                    this.prefs.edit().putBoolean("global_torrent", z).apply();
                    mainActivity.showToast(Toast.LENGTH_SHORT, z ? "BitTorrent / P2P autorisé" : "BitTorrent / P2P désactivé");
                    return;
                }
                // Counts as quota exceeded only when "quota_exceeded" is a Boolean TRUE. Any other
                // type or a missing map counts as false.
                Object quotaExceeded = map != null ? map.get("quota_exceeded") : null;
                if (Intrinsics.areEqual(quotaExceeded instanceof Boolean ? (Boolean) quotaExceeded : null, Boolean.TRUE)) {
                    this.prefs.edit().putBoolean("torrent_blocked", true).apply();
                    Object resetDate = map != null ? map.get("reset_date") : null;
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
                CompoundButton compoundButton2 = mainActivity.cbSettingsTorrent;
                if (compoundButton2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cbSettingsTorrent");
                    throw null;
                }
                compoundButton2.setChecked(!z);
                if (str == null) {
                    str = "Échec de synchronisation BitTorrent avec le serveur";
                }
                mainActivity.showToast(Toast.LENGTH_SHORT, str);
                return;
            default:
                View view3 = mainActivity.cbSettingsAdblock;
                if (view3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cbSettingsAdblock");
                    throw null;
                }
                view3.setEnabled(true);
                if (zBooleanValue) {
                    this.prefs.edit().putBoolean("global_adblock", z).apply();
                    mainActivity.showToast(Toast.LENGTH_SHORT, z ? "Bloqueur de publicités activé sur le serveur" : "Bloqueur de publicités désactivé");
                    return;
                }
                CompoundButton compoundButton3 = mainActivity.cbSettingsAdblock;
                if (compoundButton3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cbSettingsAdblock");
                    throw null;
                }
                compoundButton3.setChecked(!z);
                if (str == null) {
                    str = "Échec de synchronisation AdBlock avec le serveur";
                }
                mainActivity.showToast(Toast.LENGTH_SHORT, str);
                return;
        }
    }
}

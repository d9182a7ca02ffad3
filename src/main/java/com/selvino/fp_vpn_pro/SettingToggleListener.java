/*
 * Reacts to a settings checkbox. Type 0 stores auto_reconnect in "fp_vpn_prefs", type 1 shows or
 * hides the share-ports panel, and any other type refreshes share settings; every type except 0
 * then calls saveSettings(false).
 */
package com.selvino.fp_vpn_pro;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int type;
    public final MainActivity activity;

    public SettingToggleListener(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.type) {
            case 0 -> {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, without reporting a result.
                this.activity.getSharedPreferences("fp_vpn_prefs", Context.MODE_PRIVATE).edit().putBoolean("auto_reconnect", isChecked).apply();
            }
            case 1 -> {
                View sharePorts = this.activity.llSettingsSharePorts;
                sharePorts.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // Turning the box off only hides the panel and skips updateShareSettings.
                if (isChecked) {
                    this.activity.updateShareSettings();
                }
                this.activity.saveSettings(false);
            }
            case 2 -> {
                this.activity.updateShareSettings();
                this.activity.saveSettings(false);
            }
            default -> {
                this.activity.updateShareSettings();
                this.activity.saveSettings(false);
            }
        }
    }
}

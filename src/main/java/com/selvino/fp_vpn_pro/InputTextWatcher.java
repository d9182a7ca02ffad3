/*
 * Saves MainActivity settings after each text edit; mode picks the kind of save. Modes 0 to 2 call
 * saveSettings(false), while mode 3 and any other value refresh the share settings first and then
 * call saveSettings(true), so the refresh always comes before the save.
 */
package com.selvino.fp_vpn_pro;

import android.text.Editable;
import android.text.TextWatcher;

public final class InputTextWatcher implements TextWatcher {
    public final int mode;

    public final MainActivity activity;

    public InputTextWatcher(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        int mode = this.mode;
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0: {
                mainActivity.saveSettings(false);
                break;
            }
            case 1: {
                mainActivity.saveSettings(false);
                break;
            }

            case 2: {
                mainActivity.saveSettings(false);
                break;
            }
            case 3: {
                mainActivity.updateShareSettings();
                mainActivity.saveSettings(true);
                break;
            }
            default: {
                mainActivity.updateShareSettings();
                mainActivity.saveSettings(true);
                break;
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}

package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

/**
 * Xray tweaks dialog: mode 0 stores the core engine, mode 1 the mux type and any other mode the
 * log level, in the order that the dialog lists them.
 */
public final class XrayTweakSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final SharedPreferences prefs;
    public final int mode;

    public XrayTweakSpinnerListener(SharedPreferences prefs, int mode) {
        this.prefs = prefs;
        this.mode = mode;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        SharedPreferences.Editor editor = this.prefs.edit();
        switch (this.mode) {
            case 0:
                editor.putString("xray_engine", position == 1 ? "v2fly" : "xray");
                break;
            case 1:
                editor.putString("global_mux", new String[]{"default", "disabled", "h2mux", "smux", "yamux"}[position]);
                break;
            default:
                editor.putString("global_loglevel", new String[]{"etat", "warn", "info", "debug", "trace", "error"}[position]);
                break;
        }
        editor.apply();
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}

package com.selvino.fp_vpn_pro;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Result of ApiClient.registerConfigExport (success flag, error text), called on the network
 * thread. The export goes on, or is refused, on the UI thread through ExportRunnable.
 */
public final class UiResultCallback implements Function2 {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final String configPayload;
    public final String configName;

    public UiResultCallback(MainActivity activity, AlertDialog dialog, String configPayload, String configName) {
        this.activity = activity;
        this.dialog = dialog;
        this.configPayload = configPayload;
        this.configName = configName;
    }

    @Override
    public Object invoke(Object success, Object error) {
        MainActivity activity = this.activity;
        activity.runOnUiThread(new ExportRunnable(((Boolean) success).booleanValue(), activity, (String) error, this.dialog, this.configName, this.configPayload));
        return Unit.INSTANCE;
    }
}

/*
 * Starts or stops an IP search from one button, using the activity's autoReconnect flag to decide
 * which. A click while the flag is set clears it, relabels the button and logs the stop. Otherwise
 * the listener checks the target prefixes and saves them to preferences. It then records the
 * current transport in the shared networkState reference, sets the flag, resets the log and posts
 * scanTask to the activity's handler.
 */
package com.selvino.fp_vpn_pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.jvm.internal.Ref;

import util.TextHelper;

public final class IpHunterClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final Button button;
    public final EditText targetInput;
    public final SharedPreferences prefs;
    public final Ref.ObjectRef networkState;
    public final StringBuilder log;
    public final IpScanTask scanTask;
    public final TextView statusView;
    public final ScrollView logScroll;

    public IpHunterClickListener(MainActivity activity, Button button, EditText targetInput, SharedPreferences prefs, Ref.ObjectRef networkState, StringBuilder log, IpScanTask scanTask, TextView statusView, ScrollView logScroll) {
        this.activity = activity;
        this.button = button;
        this.targetInput = targetInput;
        this.prefs = prefs;
        this.networkState = networkState;
        this.log = log;
        this.scanTask = scanTask;
        this.statusView = statusView;
        this.logScroll = logScroll;
    }

    @Override
    public final void onClick(View view) {
        // autoReconnect is treated as the running flag, so a click while it is true acts as Stop;
        // this branch only clears the flag and relabels the button, and removes no callbacks from
        // the handler.
        if (activity.autoReconnect) {
            activity.autoReconnect = false;
            button.setText("Start Search");
            MainActivity.appendLog(log, statusView, logScroll, "Recherche IP arrêtée.");
            return;
        }

        String target = TextHelper.textOf(targetInput);
        // Empty input shows a toast and returns before preferences, the flag or the log are
        // touched.
        if (target.length() == 0) {
            activity.showToast(Toast.LENGTH_SHORT, "Saisissez les préfixes d'IP cibles");
            return;
        }

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the last targets can be shown again later without blocking the click.
        prefs.edit().putString("ip_hunter_last_targets", target).apply();
        
        // Detect whether the active network is Wi-Fi or mobile
        String netType = "mobile";
        // netType stays "mobile" if the service is missing, there is no active network,
        // capabilities are null, neither transport matches or any exception occurs; Wi-Fi is
        // tested first, so a network reporting both transports counts as "wifi".
        try {
            Object service = activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            ConnectivityManager manager = (service instanceof ConnectivityManager) ? (ConnectivityManager) service : null;
            if (manager != null) {
                Network active = manager.getActiveNetwork();
                if (active != null) {
                    NetworkCapabilities caps = manager.getNetworkCapabilities(active);
                    if (caps != null) {
                        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            netType = "wifi";
                        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            netType = "mobile";
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
        
        // networkState is a Ref.ObjectRef passed in by the caller, so this write is visible to
        // every holder of the same reference.
        networkState.element = netType;
        activity.autoReconnect = true;
        button.setText("STOP");
        // The shared log is emptied before the start line so each run begins with a fresh log.
        log.setLength(0);
        MainActivity.appendLog(log, statusView, logScroll, "Lancement d'IP Hunter (Cible: " + target + ", Réseau: " + networkState.element + ")...");
        // post() queues scanTask to run on the handler's thread after onClick returns, not inline.
        activity.handler.post(scanTask);
    }
}

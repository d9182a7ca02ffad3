/*
 * Each run reads the local IP for the network type held in networkType, shows it, and compares it
 * with the semicolon-separated prefixes in targetInput. A match clears activity.autoReconnect and
 * ends the hunt. Otherwise this same instance goes to ConnectionCheckTask, so rounds repeat until
 * a prefix matches or autoReconnect becomes false.
 */
package com.selvino.fp_vpn_pro;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import kotlin.jvm.internal.Ref;

/**
 * One IP hunter round, run on the UI thread: if the current local IP starts with one of the target
 * prefixes the hunt stops, else a network reset (ConnectionCheckTask) is started, which posts this task
 * again once a new address is up. Spinner positions follow the option order in ActionDialogClickListener.
 */
public final class IpScanTask implements Runnable {
    /**
     * MODES follows the mode spinner and DELAYS (in ms) the delay spinner: delay position 2 waits
     * 10000 ms.
     */
    private static final String[] MODES = {"deep", "rat", "radio", "apn"};
    private static final long[] DELAYS = {3000L, 5000L, 10000L, 30000L, 60000L};

    public final MainActivity activity;
    public final Ref.ObjectRef networkType;
    public final TextView ipView;
    public final EditText targetInput;
    public final Button button;
    public final Spinner modeSpinner;
    public final Spinner delaySpinner;
    public final StringBuilder log;
    public final TextView statusView;
    public final ScrollView scrollView;

    public IpScanTask(MainActivity mainActivity, Ref.ObjectRef networkType, TextView ipView, EditText targetInput, Button button, Spinner modeSpinner, Spinner delaySpinner, StringBuilder log, TextView statusView, ScrollView scrollView) {
        this.activity = mainActivity;
        this.networkType = networkType;
        this.ipView = ipView;
        this.targetInput = targetInput;
        this.button = button;
        this.modeSpinner = modeSpinner;
        this.delaySpinner = delaySpinner;
        this.log = log;
        this.statusView = statusView;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Checked first, so clearing autoReconnect between rounds stops the hunt at the next
        // round.
        if (!activity.autoReconnect) {
            return;
        }
        // The same Ref is passed to ConnectionCheckTask below, so both tasks read one value.
        String ip = NetworkToolsHelper.getLocalIpAddress((String) networkType.element);
        ipView.setText(ip);
        // A target text such as "A; B" gives the prefixes A and B; empty pieces, such as the one
        // after a trailing ';', are skipped, so an empty field never matches.
        for (String prefix : targetInput.getText().toString().split(";")) {
            String trimmed = prefix.trim();
            if (trimmed.length() > 0 && ip.startsWith(trimmed)) {
                activity.autoReconnect = false;
                button.setText("Start Search");
                MainActivity.appendLog(log, statusView, scrollView, "✅ IP trouvée : " + ip);
                return;
            }
        }
        // A missing spinner or an out-of-range position, such as -1 when nothing is selected,
        // falls back to mode deep and a 5000 ms delay.
        int modePos = modeSpinner != null ? modeSpinner.getSelectedItemPosition() : 0;
        int delayPos = delaySpinner != null ? delaySpinner.getSelectedItemPosition() : 1;
        String mode = MODES[modePos >= 0 && modePos < MODES.length ? modePos : 0];
        long delayMs = DELAYS[delayPos >= 0 && delayPos < DELAYS.length ? delayPos : 1];
        MainActivity.appendLog(log, statusView, scrollView, "IP actuelle : " + ip + " (hors cible), réinitialisation...");
        // Passing this lets the reset task start the next round with the same views and log.
        NetworkToolsHelper.THREAD_POOL.execute(new ConnectionCheckTask(mode, activity, delayMs, networkType, this, log, statusView, scrollView, button, ipView));
    }
}

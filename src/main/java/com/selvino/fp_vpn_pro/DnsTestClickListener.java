/*
 * Each click either stops a running test or starts a new one. A click during a test only clears
 * the shared running flag. Otherwise the spinner position picks the servers, a DnsCheckTask is
 * built for them, the flag and button are set to the running state, and the task runs on
 * NetworkToolsHelper.THREAD_POOL. state is the flag that this listener and its task share.
 */
package com.selvino.fp_vpn_pro;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.jvm.internal.Ref;

/**
 * Start button of the DNS test dialog. Spinner positions follow dnsOptions in ActionDialogClickListener:
 * 0 device DNS, 1-3 fixed public resolvers, 4 custom field, 5 brute-force scan of the default list.
 */
public final class DnsTestClickListener implements View.OnClickListener {
    /**
     * Indexed by spinner position minus one: position 1 takes FIXED[0] and position 3 takes
     * FIXED[2].
     */
    private static final String[] FIXED = {"1.1.1.1", "8.8.8.8", "9.9.9.9"};

    public final Ref.BooleanRef state;
    public final Button button;
    public final StringBuilder report;
    public final TextView output;
    public final Spinner spinner;
    public final MainActivity activity;
    public final EditText customDns;
    public final ScrollView scrollView;

    public DnsTestClickListener(Ref.BooleanRef state, Button button, StringBuilder report, TextView output, Spinner spinner, MainActivity mainActivity, EditText customDns, ScrollView scrollView) {
        this.state = state;
        this.button = button;
        this.report = report;
        this.output = output;
        this.spinner = spinner;
        this.activity = mainActivity;
        this.customDns = customDns;
        this.scrollView = scrollView;
    }

    @Override
    public final void onClick(View view) {
        // A click during a test only clears the running flag.
        if (state.element) {
            state.element = false;
            return;
        }
        // Position 0 tests the device's own DNS servers, 5 scans the default list, and every other
        // position tests one address.
        int pos = spinner.getSelectedItemPosition();
        Runnable task;
        if (pos == 0) {
            task = new DnsCheckTask(NetworkToolsHelper.INSTANCE.getSystemDnsServers(activity), state, NetworkToolsHelper.getLocalIpAddress(""), activity, button, output, scrollView);
        } else if (pos == 5) {
            // Only the brute-force scan clears the shared report before it starts; the
            // single-address tests leave it as it is.
            report.setLength(0);
            task = new DnsCheckTask(NetworkToolsHelper.INSTANCE.getDEFAULT_DNS_SERVERS(), state, report, activity, output, scrollView, button);
        } else {
            // The custom field is trimmed, so a field holding only spaces counts as empty.
            String address = pos == 4 ? customDns.getText().toString().trim() : FIXED[pos - 1];
            // With no address the method returns before the flag and button change, so nothing
            // starts and a later click starts normally.
            if (address.length() == 0) {
                activity.showToast(Toast.LENGTH_SHORT, "Veuillez saisir une adresse DNS");
                return;
            }
            task = new DnsCheckTask(address, activity, state, button, output, NetworkToolsHelper.getLocalIpAddress(""), scrollView);
        }
        // The running state is set only after a task has been built, just before the task is
        // submitted.
        state.element = true;
        button.setText("STOP");
        output.setText("Test DNS en cours...");
        NetworkToolsHelper.THREAD_POOL.execute(task);
    }
}

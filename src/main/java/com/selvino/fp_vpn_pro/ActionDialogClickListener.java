/*
 * Routes a click either back to the main menu or into one of three full-screen tool dialogs,
 * chosen by the action number given at construction. Every branch first dismisses the dialog that
 * owns the clicked view. The tool branches size the new window, fill its spinners from local
 * string arrays and hand the views to listeners that do the work. Per-dialog state, such as a
 * running flag, an output buffer or the network type, is created here and shared by reference
 * between the start listener, the log buttons and the dismiss listener. Each tool's help button
 * reuses this class with action 0, 1 or 2, so pressing help closes the tool and shows the main
 * menu.
 */
package com.selvino.fp_vpn_pro;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import kotlin.jvm.internal.Ref;

public final class ActionDialogClickListener implements View.OnClickListener {
    /**
     * Any value outside 0 to 4 builds the DNS tester; the tool dialogs themselves pass 0, 1 and 2
     * for their help buttons.
     */
    public final int actionId;
    /**
     * Dismissed at the start of every branch, before any new dialog is built or shown.
     */
    public final Dialog parentDialog;
    public final MainActivity activity;

    public ActionDialogClickListener(Dialog dialog, MainActivity mainActivity, int actionId) {
        this.actionId = actionId;
        this.parentDialog = dialog;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Dialog parentDialog = this.parentDialog;
        MainActivity mainActivity = this.activity;
        // 0-2 go back to the main menu, 3 opens the connection checker, 4 the IP hunter, anything else the DNS tester
        switch (this.actionId) {
            case 0:
                parentDialog.dismiss();
                mainActivity.openMainMenu();
                return;
            case 1:
                parentDialog.dismiss();
                mainActivity.openMainMenu();
                return;
            case 2:
                parentDialog.dismiss();
                mainActivity.openMainMenu();
                return;
            case 3:
                parentDialog.dismiss();
                Dialog checkDialog = new Dialog(mainActivity, R.style.FullScreenDialogStyle);
                // A touch outside does not close the dialog, so a running check is not dropped by
                // a stray tap.
                checkDialog.setCanceledOnTouchOutside(false);
                checkDialog.setContentView(R.layout.dialog_tool_http_check);
                Window window = checkDialog.getWindow();
                if (window != null) {
                    // Width is 92% of the screen: a 1080 px wide display gives (int)(1080 * 0.92)
                    // = 993 px, and height wraps the content. getWindow can return null, so the
                    // size is set only when a window exists.
                    window.setLayout((int) (mainActivity.getResources().getDisplayMetrics().widthPixels * 0.92d), WindowManager.LayoutParams.WRAP_CONTENT);
                }
                EditText urlField = (EditText) checkDialog.findViewById(R.id.etCheckUrl);
                Spinner methodSpinner = (Spinner) checkDialog.findViewById(R.id.spnMethod);
                Spinner modeSpinner = (Spinner) checkDialog.findViewById(R.id.spnMode);
                CheckBox useProxyBox = (CheckBox) checkDialog.findViewById(R.id.cbUseProxy);
                EditText proxyPortField = (EditText) checkDialog.findViewById(R.id.etCheckProxyPort);
                Button startButton = (Button) checkDialog.findViewById(R.id.btnCheckStart);
                TextView outputView = (TextView) checkDialog.findViewById(R.id.tvCheckOutput);
                TextView closeButton = (TextView) checkDialog.findViewById(R.id.btnDialogConnClose);
                // The start listener picks the method by spinner position from this same array, so
                // the array and the adapter built from it must keep the same order.
                String[] methodOptions = {"GET", "POST", "HEAD", "OPTIONS", "PUT", "DELETE", "TRACE", "PATCH"};
                ArrayAdapter methodAdapter = new ArrayAdapter(mainActivity, android.R.layout.simple_spinner_item, methodOptions);
                methodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                methodSpinner.setAdapter(methodAdapter);
                // The start listener indexes this array only for positions below 4 and otherwise
                // falls back to "Header", so the entry count here matches that bound.
                String[] modeOptions = {"Header", "SNI Info", "IP Address", "CDN Finder"};
                ArrayAdapter modeAdapter = new ArrayAdapter(mainActivity, android.R.layout.simple_spinner_item, modeOptions);
                modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                modeSpinner.setAdapter(modeAdapter);
                useProxyBox.setOnCheckedChangeListener(new VisibilityToggleListener(proxyPortField, 4));
                TextView helpButton = (TextView) checkDialog.findViewById(R.id.btnCheckHelp);
                ViewParent outputParent = outputView.getParent();
                // The listeners receive the output's parent only when it is a ScrollView, and null
                // otherwise.
                ScrollView outputScroll = outputParent instanceof ScrollView ? (ScrollView) outputParent : null;
                if (helpButton != null) {
                    // Help closes this dialog through action 0, which dismisses it and reopens the
                    // main menu.
                    helpButton.setOnClickListener(new ActionDialogClickListener(checkDialog, mainActivity, 0));
                }
                // Running flag shared by the start listener, its log callback and the dismiss
                // listener; it starts false, so the first click on the start button begins a
                // check.
                Ref.BooleanRef checkState = new Ref.BooleanRef();
                // One buffer collects the check log across callbacks; the start listener clears it
                // at the beginning of each new run.
                StringBuilder checkOutput = new StringBuilder();
                startButton.setOnClickListener(new ConnectionCheckClickListener(checkState, startButton, checkOutput, outputView, urlField, mainActivity, methodOptions, methodSpinner, modeOptions, modeSpinner, useProxyBox, proxyPortField, outputScroll));
                // Dismissal hands the same running flag to DismissListener in mode 0, so the
                // dismiss handler sees whether a check is still marked running.
                checkDialog.setOnDismissListener(new DismissListener(0, checkState));
                Button copyButton = (Button) checkDialog.findViewById(R.id.btnDialogConnCopy);
                Button shareButton = (Button) checkDialog.findViewById(R.id.btnDialogConnShare);
                // Copy and share buttons are optional in the layout, hence the null checks; both
                // read the visible output view through LogActionListener actions 0 and 1.
                if (copyButton != null) {
                    copyButton.setOnClickListener(new LogActionListener(mainActivity, outputView, 0));
                }
                if (shareButton != null) {
                    shareButton.setOnClickListener(new LogActionListener(mainActivity, outputView, 1));
                }
                // Close listener modes differ per tool: 0 here, 2 for the hunter and 1 for the DNS
                // tester.
                closeButton.setOnClickListener(new DismissDialogClickListener(checkDialog, 0));
                checkDialog.show();
                return;
            case 4:
                parentDialog.dismiss();
                Dialog hunterDialog = new Dialog(mainActivity, R.style.FullScreenDialogStyle);
                hunterDialog.setCanceledOnTouchOutside(false);
                hunterDialog.setContentView(R.layout.dialog_tool_ip_hunter);
                Window hunterWindow = hunterDialog.getWindow();
                if (hunterWindow != null) {
                    hunterWindow.setLayout((int) (mainActivity.getResources().getDisplayMetrics().widthPixels * 0.92d), WindowManager.LayoutParams.WRAP_CONTENT);
                }
                EditText targetsField = (EditText) hunterDialog.findViewById(R.id.etIpPattern);
                Spinner ipModeSpinner = (Spinner) hunterDialog.findViewById(R.id.spnIpMode);
                Spinner delaySpinner = (Spinner) hunterDialog.findViewById(R.id.spnIpDelay);
                Button hunterStartButton = (Button) hunterDialog.findViewById(R.id.btnIpHunterStart);
                TextView initialIpView = (TextView) hunterDialog.findViewById(R.id.tvIpHunterInitialIp);
                TextView hunterLogView = (TextView) hunterDialog.findViewById(R.id.tvIpHunterLogOutput);
                TextView hunterCloseButton = (TextView) hunterDialog.findViewById(R.id.btnDialogIpClose);
                // The help button shares its view id with the other tool layouts; here it leads to
                // action 2.
                TextView hunterHelpButton = (TextView) hunterDialog.findViewById(R.id.btnCheckHelp);
                ViewParent hunterLogParent = hunterLogView.getParent();
                ScrollView hunterLogScroll = hunterLogParent instanceof ScrollView ? (ScrollView) hunterLogParent : null;
                String[] ipModeOptions = {"✈️ Mode Avion Automatique / Profond", "⚡ Bascule Réseau 5G ↔ 4G ↔ 3G (Root SU)", "📲 Menu Caché Force 4G/5G (RadioInfo Non-Root)", "🌐 Paramètres APN / Données"};
                ArrayAdapter ipModeAdapter = new ArrayAdapter(mainActivity, android.R.layout.simple_spinner_item, ipModeOptions);
                ipModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Both spinners may be absent from the layout, so each use here is null-checked,
                // while the scan task still receives them as found.
                if (ipModeSpinner != null) {
                    ipModeSpinner.setAdapter(ipModeAdapter);
                }
                String[] delayOptions = {"3 seconds", "5 seconds", "10 seconds", "30 seconds", "1 minute"};
                ArrayAdapter delayAdapter = new ArrayAdapter(mainActivity, android.R.layout.simple_spinner_item, delayOptions);
                delayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if (delaySpinner != null) {
                    delaySpinner.setAdapter(delayAdapter);
                }
                if (delaySpinner != null) {
                    // Default delay is index 1, the five-second entry.
                    delaySpinner.setSelection(1);
                }
                if (hunterHelpButton != null) {
                    hunterHelpButton.setOnClickListener(new ActionDialogClickListener(hunterDialog, mainActivity, 2));
                }
                // Targets persist in the app's private preference file; until something is saved,
                // the field shows a default list of five semicolon-separated prefixes.
                SharedPreferences preferences = mainActivity.getSharedPreferences("fp_vpn_prefs", Context.MODE_PRIVATE);
                targetsField.setText(preferences.getString("ip_hunter_last_targets", "10.192;10.193;10.194;10.209;10.213"));
                // Shows the address on the mobile network before any scan runs.
                initialIpView.setText(NetworkToolsHelper.getLocalIpAddress("mobile"));
                // Automatic reconnect is switched off as the hunter opens; DismissListener mode 1
                // receives the activity when the dialog closes.
                mainActivity.autoReconnect = false;
                StringBuilder hunterLog = new StringBuilder();
                // The network type lives in a mutable reference starting at "mobile", so the scan
                // task and the start listener share one value and each sees changes made by the
                // other.
                Ref.ObjectRef networkType = new Ref.ObjectRef();
                networkType.element = "mobile";
                // The scan task is built once per dialog and handed to the start listener together
                // with the same log buffer, log view and scroll view.
                IpScanTask ipScanTask = new IpScanTask(mainActivity, networkType, initialIpView, targetsField, hunterStartButton, ipModeSpinner, delaySpinner, hunterLog, hunterLogView, hunterLogScroll);
                hunterStartButton.setOnClickListener(new IpHunterClickListener(mainActivity, hunterStartButton, targetsField, preferences, networkType, hunterLog, ipScanTask, hunterLogView, hunterLogScroll));
                hunterDialog.setOnDismissListener(new DismissListener(1, mainActivity));
                Button clearButton = (Button) hunterDialog.findViewById(R.id.btnDialogIpClear);
                Button hunterCopyButton = (Button) hunterDialog.findViewById(R.id.btnDialogIpCopy);
                if (clearButton != null) {
                    // Clear and copy act on the hunter log through LogActionListener actions 4 and
                    // 5.
                    clearButton.setOnClickListener(new LogActionListener(mainActivity, hunterLogView, 4));
                }
                if (hunterCopyButton != null) {
                    hunterCopyButton.setOnClickListener(new LogActionListener(mainActivity, hunterLogView, 5));
                }
                hunterCloseButton.setOnClickListener(new DismissDialogClickListener(hunterDialog, 2));
                hunterDialog.show();
                return;
            default:
                parentDialog.dismiss();
                Dialog dnsDialog = new Dialog(mainActivity, R.style.FullScreenDialogStyle);
                dnsDialog.setCanceledOnTouchOutside(false);
                dnsDialog.setContentView(R.layout.dialog_tool_dns);
                Window dnsWindow = dnsDialog.getWindow();
                if (dnsWindow != null) {
                    dnsWindow.setLayout((int) (mainActivity.getResources().getDisplayMetrics().widthPixels * 0.92d), WindowManager.LayoutParams.WRAP_CONTENT);
                }
                Spinner dnsServerSpinner = (Spinner) dnsDialog.findViewById(R.id.spnDnsServer);
                EditText customDnsField = (EditText) dnsDialog.findViewById(R.id.etCustomDns);
                Button pingButton = (Button) dnsDialog.findViewById(R.id.btnDnsPing);
                TextView dnsOutputView = (TextView) dnsDialog.findViewById(R.id.tvDnsOutput);
                TextView dnsCloseButton = (TextView) dnsDialog.findViewById(R.id.btnDialogClose);
                TextView dnsHelpButton = (TextView) dnsDialog.findViewById(R.id.btnCheckHelp);
                ViewParent dnsOutputParent = dnsOutputView.getParent();
                ScrollView dnsOutputScroll = dnsOutputParent instanceof ScrollView ? (ScrollView) dnsOutputParent : null;
                if (dnsHelpButton != null) {
                    dnsHelpButton.setOnClickListener(new ActionDialogClickListener(dnsDialog, mainActivity, 1));
                }
                // Index 4 is the custom entry; the spinner listener in mode 1 receives the custom
                // DNS field, and the test listener reads both the spinner and that field.
                String[] dnsOptions = {"Device Network DNS (UDP)", "Cloudflare (1.1.1.1)", "Google (8.8.8.8)", "Quad9 (9.9.9.9)", "Custom DNS...", "⚡ Mode Brute-Force Auto-Scanner (60+ DNS)"};
                ArrayAdapter dnsAdapter = new ArrayAdapter(mainActivity, android.R.layout.simple_spinner_item, dnsOptions);
                dnsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                dnsServerSpinner.setAdapter(dnsAdapter);
                dnsServerSpinner.setOnItemSelectedListener(new ShareIpOrDnsSpinnerListener(1, customDnsField));
                // A running flag and buffer of its own, separate from the connection checker's,
                // shared across the ping listener's runs.
                Ref.BooleanRef dnsTestState = new Ref.BooleanRef();
                StringBuilder dnsOutput = new StringBuilder();
                pingButton.setOnClickListener(new DnsTestClickListener(dnsTestState, pingButton, dnsOutput, dnsOutputView, dnsServerSpinner, mainActivity, customDnsField, dnsOutputScroll));
                Button resultCopyButton = (Button) dnsDialog.findViewById(R.id.btnDialogResultCopy);
                Button resultShareButton = (Button) dnsDialog.findViewById(R.id.btnDialogResultShare);
                if (resultCopyButton != null) {
                    // Copy and share on the DNS output use LogActionListener actions 2 and 3.
                    resultCopyButton.setOnClickListener(new LogActionListener(mainActivity, dnsOutputView, 2));
                }
                if (resultShareButton != null) {
                    resultShareButton.setOnClickListener(new LogActionListener(mainActivity, dnsOutputView, 3));
                }
                dnsCloseButton.setOnClickListener(new DismissDialogClickListener(dnsDialog, 1));
                dnsDialog.show();
                return;
        }
    }
}

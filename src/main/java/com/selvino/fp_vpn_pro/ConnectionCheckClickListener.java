/*
 * A click while running clears the shared flag, restores the button and appends a stop line to the
 * log. Otherwise it reads the URL, method, mode and optional proxy port, marks the check running
 * and submits an HttpCheckTask to the shared thread pool. The task reports through a log callback
 * and a UI function built from the same flag, buffer and views.
 */
package com.selvino.fp_vpn_pro;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import util.TextHelper;
import kotlin.jvm.internal.Ref;

/**
 * Start/stop toggle for the connection checker; checkState.element is the running flag, shared with the
 * log callback and the UI function.
 */
public final class ConnectionCheckClickListener implements View.OnClickListener {
    public final StringBuilder checkOutputBuilder;
    public final TextView checkOutputTxt;
    public final Ref.BooleanRef checkState;
    public final Button checkStartBtn;
    public final CheckBox cbUseProxy;
    public final EditText etCheckProxyPort;
    public final EditText etCheckUrl;
    public final String[] methodValues;
    public final Spinner spnMethod;
    public final String[] spnModeValues;
    public final Spinner spnMode;
    public final ScrollView sv;
    public final MainActivity activity;

    public ConnectionCheckClickListener(Ref.BooleanRef checkState, Button startButton, StringBuilder output, TextView outputView, EditText urlInput, MainActivity mainActivity, String[] methodValues, Spinner methodSpinner, String[] modeValues, Spinner modeSpinner, CheckBox useProxyBox, EditText proxyPortInput, ScrollView scrollView) {
        this.checkState = checkState;
        this.checkStartBtn = startButton;
        this.checkOutputBuilder = output;
        this.checkOutputTxt = outputView;
        this.etCheckUrl = urlInput;
        this.activity = mainActivity;
        this.methodValues = methodValues;
        this.spnMethod = methodSpinner;
        this.spnModeValues = modeValues;
        this.spnMode = modeSpinner;
        this.cbUseProxy = useProxyBox;
        this.etCheckProxyPort = proxyPortInput;
        this.sv = scrollView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Stopping only clears the shared flag and restores the button; nothing here cancels the
        // submitted task, so the task and its callbacks are left to read the flag.
        if (this.checkState.element) {
            this.checkState.element = false;
            this.checkStartBtn.setText("CHECK");
            this.checkStartBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#0EA5E9")));
            // The stop note is appended to the existing log rather than replacing it, so earlier
            // output stays visible.
            StringBuilder output = this.checkOutputBuilder.append("\n🛑 Vérification arrêtée par l'utilisateur.\n");
            this.checkOutputTxt.setText(output.toString());
            return;
        }
        String url = TextHelper.textOf(this.etCheckUrl);
        // An empty URL aborts before any state changes, so the button stays on CHECK and the flag
        // stays false.
        if (url.length() == 0) {
            this.activity.showToast(Toast.LENGTH_SHORT, "Veuillez saisir une URL valide");
            return;
        }
        Spinner methodSpinner = this.spnMethod;
        String method = "GET";
        int methodPosition = methodSpinner.getSelectedItemPosition();
        // Out-of-range positions, including -1 when nothing is selected, fall back to GET; 8 is
        // the length of the method array built by the dialog.
        if (methodPosition >= 0 && methodPosition < 8) {
            String[] methodValues = this.methodValues;
            method = methodValues[methodPosition];
        }
        Spinner modeSpinner = this.spnMode;
        String mode = "Header";
        int modePosition = modeSpinner.getSelectedItemPosition();
        if (modePosition >= 0 && modePosition < 4) {
            String[] modeValues = this.spnModeValues;
            mode = modeValues[modePosition];
        }
        // Null means a direct check; when the box is ticked, the field text is passed as is, even
        // when empty.
        String proxyPort = this.cbUseProxy.isChecked() ? TextHelper.textOf(this.etCheckProxyPort) : null;
        // The flag is set before the task is submitted, so the callbacks see the check as running
        // from the first log line.
        this.checkState.element = true;
        this.checkStartBtn.setText("STOP");
        this.checkStartBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#EF4444")));
        StringBuilder output = this.checkOutputBuilder;
        // Clearing the buffer drops the previous run's log before the new one starts.
        output.setLength(0);
        this.checkOutputTxt.setText("Lancement de la vérification...");
        LogLineCallback logLineCallback = new LogLineCallback(this.checkState, this.checkOutputBuilder, this.activity, this.checkOutputTxt, this.sv);
        // UiActionFunction in mode 0 receives the running flag and the start button.
        UiActionFunction uiActionFunction = new UiActionFunction(this.checkState, 0, this.checkStartBtn);
        NetworkToolsHelper.THREAD_POOL.execute(new HttpCheckTask(url, mode, method, proxyPort, uiActionFunction, logLineCallback));
    }
}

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

    public ConnectionCheckClickListener(Ref.BooleanRef checkState, Button button, StringBuilder sb, TextView textView, EditText editText, MainActivity mainActivity, String[] strArr, Spinner spinner, String[] strArr2, Spinner spinner2, CheckBox checkBox, EditText editText2, ScrollView scrollView) {
        this.checkState = checkState;
        this.checkStartBtn = button;
        this.checkOutputBuilder = sb;
        this.checkOutputTxt = textView;
        this.etCheckUrl = editText;
        this.activity = mainActivity;
        this.methodValues = strArr;
        this.spnMethod = spinner;
        this.spnModeValues = strArr2;
        this.spnMode = spinner2;
        this.cbUseProxy = checkBox;
        this.etCheckProxyPort = editText2;
        this.sv = scrollView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // A press while running only clears the flag, resets the button and logs the stop; nothing
        // is cancelled here, the task only holds the same state object.
        if (this.checkState.element) {
            this.checkState.element = false;
            this.checkStartBtn.setText("CHECK");
            this.checkStartBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#0EA5E9")));
            StringBuilder append = this.checkOutputBuilder.append("\n🛑 Vérification arrêtée par l'utilisateur.\n");
            this.checkOutputTxt.setText(append.toString());
            return;
        }
        String text = TextHelper.textOf(this.etCheckUrl);
        // An empty URL shows a toast and returns without touching the running flag or the output.
        if (text.length() == 0) {
            this.activity.showToast(Toast.LENGTH_SHORT, "Veuillez saisir une URL valide");
            return;
        }
        Spinner spinner = this.spnMethod;
        String str = "GET";
        int selectedItemPosition = spinner.getSelectedItemPosition();
        // Bounds 8 and 4 match the arrays built by ActionDialogClickListener; any other position,
        // such as -1 when nothing is selected, falls back to GET or Header.
        if (selectedItemPosition >= 0 && selectedItemPosition < 8) {
            String[] strArr = this.methodValues;
            str = strArr[selectedItemPosition];
        }
        Spinner spinner2 = this.spnMode;
        String str2 = "Header";
        int selectedItemPosition2 = spinner2.getSelectedItemPosition();
        if (selectedItemPosition2 >= 0 && selectedItemPosition2 < 4) {
            String[] strArr2 = this.spnModeValues;
            str2 = strArr2[selectedItemPosition2];
        }
        // The proxy port is read only when the box is ticked; otherwise the task receives null.
        String text2 = this.cbUseProxy.isChecked() ? TextHelper.textOf(this.etCheckProxyPort) : null;
        // The flag is set before the task is submitted, so the task starts in the running state.
        this.checkState.element = true;
        this.checkStartBtn.setText("STOP");
        Button button = this.checkStartBtn;
        button.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#EF4444")));
        StringBuilder sb = this.checkOutputBuilder;
        // The buffer is cleared for each run; the same builder is shared with LogLineCallback.
        sb.setLength(0);
        this.checkOutputTxt.setText("Lancement de la vérification...");
        LogLineCallback logLineCallback = new LogLineCallback(this.checkState, this.checkOutputBuilder, this.activity, this.checkOutputTxt, this.sv);
        UiActionFunction uiActionFunction = new UiActionFunction(this.checkState, 0, this.checkStartBtn);
        NetworkToolsHelper.THREAD_POOL.execute(new HttpCheckTask(text, str2, str, text2, uiActionFunction, logLineCallback));
    }
}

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

/**
 * Click handler shared by several buttons; actionId picks the screen to open. Every branch
 * dismisses parentDialog first, so the tool dialogs and the main menu never open on top of it.
 */
public final class ActionDialogClickListener implements View.OnClickListener {
    public final int actionId;
    public final Dialog parentDialog;
    public final MainActivity activity;

    public ActionDialogClickListener(Dialog dialog, MainActivity mainActivity, int i) {
        this.actionId = i;
        this.parentDialog = dialog;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Dialog holder = this.parentDialog;
        MainActivity mainActivity = this.activity;
        // 0-2 go back to the main menu, 3 opens the connection checker, 4 the IP hunter, anything else the DNS tester
        switch (this.actionId) {
            case 0:
                holder.dismiss();
                mainActivity.openMainMenu();
                return;
            case 1:
                holder.dismiss();
                mainActivity.openMainMenu();
                return;
            case 2:
                holder.dismiss();
                mainActivity.openMainMenu();
                return;
            case 3:
                holder.dismiss();
                // All three tool dialogs share this theme and ignore taps outside; only their
                // close button or the back key dismisses them.
                Dialog dialog = new Dialog(mainActivity, R.style.FullScreenDialogStyle);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(R.layout.dialog_tool_http_check);
                Window window = dialog.getWindow();
                if (window != null) {
                    // Width is 92% of the screen and height wraps content (-2); a 1080 px wide
                    // screen gives 1080 * 0.92 = 993.6, truncated to 993 px.
                    window.setLayout((int) (mainActivity.getResources().getDisplayMetrics().widthPixels * 0.92d), WindowManager.LayoutParams.WRAP_CONTENT);
                }
                EditText editText = (EditText) dialog.findViewById(R.id.etCheckUrl);
                Spinner spinner = (Spinner) dialog.findViewById(R.id.spnMethod);
                Spinner spinner2 = (Spinner) dialog.findViewById(R.id.spnMode);
                CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.cbUseProxy);
                EditText editText2 = (EditText) dialog.findViewById(R.id.etCheckProxyPort);
                Button button = (Button) dialog.findViewById(R.id.btnCheckStart);
                TextView textView = (TextView) dialog.findViewById(R.id.tvCheckOutput);
                TextView textView2 = (TextView) dialog.findViewById(R.id.btnDialogConnClose);
                // ConnectionCheckClickListener maps spinner positions back through this array and
                // the mode array, so their order must match the adapters.
                String[] methodOptions = {"GET", "POST", "HEAD", "OPTIONS", "PUT", "DELETE", "TRACE", "PATCH"};
                ArrayAdapter arrayAdapter = new ArrayAdapter(mainActivity, android.R.layout.simple_spinner_item, methodOptions);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(arrayAdapter);
                String[] modeOptions = {"Header", "SNI Info", "IP Address", "CDN Finder"};
                ArrayAdapter arrayAdapter2 = new ArrayAdapter(mainActivity, android.R.layout.simple_spinner_item, modeOptions);
                arrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner2.setAdapter(arrayAdapter2);
                checkBox.setOnCheckedChangeListener(new VisibilityToggleListener(editText2, 4));
                TextView textView3 = (TextView) dialog.findViewById(R.id.btnCheckHelp);
                // The scroll parent is optional and null is passed on when the output view is not
                // inside a ScrollView; the output view itself must exist because getParent is
                // called unguarded.
                ViewParent parent = textView.getParent();
                ScrollView scrollView = parent instanceof ScrollView ? (ScrollView) parent : null;
                if (textView3 != null) {
                    // The help button reuses action 0, which dismisses this checker and returns to
                    // the main menu.
                    textView3.setOnClickListener(new ActionDialogClickListener(dialog, mainActivity, 0));
                }
                // The start/stop button and the dismiss listener get the same state object, and
                // the output buffer is reused across runs of this dialog.
                Ref.BooleanRef dnsTestState = new Ref.BooleanRef();
                StringBuilder sb = new StringBuilder();
                button.setOnClickListener(new ConnectionCheckClickListener(dnsTestState, button, sb, textView, editText, mainActivity, methodOptions, spinner, modeOptions, spinner2, checkBox, editText2, scrollView));
                dialog.setOnDismissListener(new DismissListener(0, dnsTestState));
                Button button2 = (Button) dialog.findViewById(R.id.btnDialogConnCopy);
                Button button3 = (Button) dialog.findViewById(R.id.btnDialogConnShare);
                // Copy and share buttons may be absent from the layout, hence the null checks; the
                // close button and start button are used unguarded and must exist.
                if (button2 != null) {
                    button2.setOnClickListener(new LogActionListener(mainActivity, textView, 0));
                }
                if (button3 != null) {
                    button3.setOnClickListener(new LogActionListener(mainActivity, textView, 1));
                }
                textView2.setOnClickListener(new DismissDialogClickListener(dialog, 0));
                dialog.show();
                return;
            case 4:
                holder.dismiss();
                Dialog dialog2 = new Dialog(mainActivity, R.style.FullScreenDialogStyle);
                dialog2.setCanceledOnTouchOutside(false);
                dialog2.setContentView(R.layout.dialog_tool_ip_hunter);
                Window window2 = dialog2.getWindow();
                if (window2 != null) {
                    window2.setLayout((int) (mainActivity.getResources().getDisplayMetrics().widthPixels * 0.92d), WindowManager.LayoutParams.WRAP_CONTENT);
                }
                EditText editText3 = (EditText) dialog2.findViewById(R.id.etIpPattern);
                Spinner spinner3 = (Spinner) dialog2.findViewById(R.id.spnIpMode);
                Spinner spinner4 = (Spinner) dialog2.findViewById(R.id.spnIpDelay);
                Button button4 = (Button) dialog2.findViewById(R.id.btnIpHunterStart);
                TextView textView4 = (TextView) dialog2.findViewById(R.id.tvIpHunterInitialIp);
                TextView textView5 = (TextView) dialog2.findViewById(R.id.tvIpHunterLogOutput);
                TextView textView6 = (TextView) dialog2.findViewById(R.id.btnDialogIpClose);
                TextView textView7 = (TextView) dialog2.findViewById(R.id.btnCheckHelp);
                // The log view must exist; only its ScrollView parent is optional.
                ViewParent parent2 = textView5.getParent();
                ScrollView scrollView2 = parent2 instanceof ScrollView ? (ScrollView) parent2 : null;
                // IpScanTask gets the spinners, not these arrays, so whatever maps a position to a
                // mode or delay must stay in step with this order.
                String[] ipModeOptions = {"✈️ Mode Avion Automatique / Profond", "⚡ Bascule Réseau 5G ↔ 4G ↔ 3G (Root SU)", "📲 Menu Caché Force 4G/5G (RadioInfo Non-Root)", "🌐 Paramètres APN / Données"};
                ArrayAdapter arrayAdapter4 = new ArrayAdapter(mainActivity, android.R.layout.simple_spinner_item, ipModeOptions);
                arrayAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if (spinner3 != null) {
                    spinner3.setAdapter(arrayAdapter4);
                }
                String[] delayOptions = {"3 seconds", "5 seconds", "10 seconds", "30 seconds", "1 minute"};
                ArrayAdapter arrayAdapter5 = new ArrayAdapter(mainActivity, android.R.layout.simple_spinner_item, delayOptions);
                arrayAdapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if (spinner4 != null) {
                    spinner4.setAdapter(arrayAdapter5);
                }
                if (spinner4 != null) {
                    // The default delay is index 1, "5 seconds".
                    spinner4.setSelection(1);
                }
                if (textView7 != null) {
                    // Help reuses action 2, which returns to the main menu.
                    textView7.setOnClickListener(new ActionDialogClickListener(dialog2, mainActivity, 2));
                }
                SharedPreferences preferences = mainActivity.getSharedPreferences("fp_vpn_prefs", Context.MODE_PRIVATE);
                // The last target list comes from preferences; with nothing saved, the field
                // starts with five semicolon-separated prefixes.
                editText3.setText(preferences.getString("ip_hunter_last_targets", "10.192;10.193;10.194;10.209;10.213"));
                textView4.setText(NetworkToolsHelper.getLocalIpAddress("mobile"));
                // Auto-reconnect is switched off as soon as the hunter opens, before any scan is
                // started.
                mainActivity.autoReconnect = false;
                StringBuilder stringBuilder = new StringBuilder();
                Ref.ObjectRef stateHolder = new Ref.ObjectRef();
                // The scan state targets "mobile", the same interface used for the initial IP
                // shown above.
                stateHolder.element = "mobile";
                IpScanTask ipScanTask = new IpScanTask(mainActivity, stateHolder, textView4, editText3, button4, spinner3, spinner4, stringBuilder, textView5, scrollView2);
                button4.setOnClickListener(new IpHunterClickListener(mainActivity, button4, editText3, preferences, stateHolder, stringBuilder, ipScanTask, textView5, scrollView2));
                dialog2.setOnDismissListener(new DismissListener(1, mainActivity));
                Button button5 = (Button) dialog2.findViewById(R.id.btnDialogIpClear);
                Button button6 = (Button) dialog2.findViewById(R.id.btnDialogIpCopy);
                if (button5 != null) {
                    button5.setOnClickListener(new LogActionListener(mainActivity, textView5, 4));
                }
                if (button6 != null) {
                    button6.setOnClickListener(new LogActionListener(mainActivity, textView5, 5));
                }
                textView6.setOnClickListener(new DismissDialogClickListener(dialog2, 2));
                dialog2.show();
                return;
            default:
                holder.dismiss();
                Dialog dialog3 = new Dialog(mainActivity, R.style.FullScreenDialogStyle);
                dialog3.setCanceledOnTouchOutside(false);
                dialog3.setContentView(R.layout.dialog_tool_dns);
                Window window3 = dialog3.getWindow();
                if (window3 != null) {
                    window3.setLayout((int) (mainActivity.getResources().getDisplayMetrics().widthPixels * 0.92d), WindowManager.LayoutParams.WRAP_CONTENT);
                }
                Spinner spinner5 = (Spinner) dialog3.findViewById(R.id.spnDnsServer);
                EditText editText4 = (EditText) dialog3.findViewById(R.id.etCustomDns);
                Button button7 = (Button) dialog3.findViewById(R.id.btnDnsPing);
                TextView textView8 = (TextView) dialog3.findViewById(R.id.tvDnsOutput);
                TextView textView9 = (TextView) dialog3.findViewById(R.id.btnDialogClose);
                TextView textView10 = (TextView) dialog3.findViewById(R.id.btnCheckHelp);
                ViewParent parent3 = textView8.getParent();
                ScrollView scrollView3 = parent3 instanceof ScrollView ? (ScrollView) parent3 : null;
                if (textView10 != null) {
                    // Help reuses action 1, which also returns to the main menu.
                    textView10.setOnClickListener(new ActionDialogClickListener(dialog3, mainActivity, 1));
                }
                String[] dnsOptions = {"Device Network DNS (UDP)", "Cloudflare (1.1.1.1)", "Google (8.8.8.8)", "Quad9 (9.9.9.9)", "Custom DNS...", "⚡ Mode Brute-Force Auto-Scanner (60+ DNS)"};
                ArrayAdapter arrayAdapter6 = new ArrayAdapter(mainActivity, android.R.layout.simple_spinner_item, dnsOptions);
                arrayAdapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner5.setAdapter(arrayAdapter6);
                // The selection listener is given the custom DNS field, so keep dnsOptions in the
                // order that listener expects.
                spinner5.setOnItemSelectedListener(new ShareIpOrDnsSpinnerListener(1, editText4));
                Ref.BooleanRef dnsTestState2 = new Ref.BooleanRef();
                StringBuilder sb2 = new StringBuilder();
                // Each DNS dialog gets a fresh state and buffer; unlike the checker, no dismiss
                // listener is attached here.
                button7.setOnClickListener(new DnsTestClickListener(dnsTestState2, button7, sb2, textView8, spinner5, mainActivity, editText4, scrollView3));
                Button button8 = (Button) dialog3.findViewById(R.id.btnDialogResultCopy);
                Button button9 = (Button) dialog3.findViewById(R.id.btnDialogResultShare);
                if (button8 != null) {
                    button8.setOnClickListener(new LogActionListener(mainActivity, textView8, 2));
                }
                if (button9 != null) {
                    button9.setOnClickListener(new LogActionListener(mainActivity, textView8, 3));
                }
                textView9.setOnClickListener(new DismissDialogClickListener(dialog3, 1));
                dialog3.show();
                return;
        }
    }
}

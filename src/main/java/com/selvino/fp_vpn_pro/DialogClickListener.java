/*
 * Serves two listener roles for the main activity's dialogs. As a view click listener, action 0
 * dismisses the parent dialog and builds a form for a new client tweak, with three protocol
 * spinners driving which fields show; any other action opens a one-field dialog for adding a
 * server by host. As a dialog button listener, action 8 picks between account login and the manual
 * profile editor, and action 0 starts an import from a file, the clipboard or a QR code. Every
 * other action records that the trial-expired dialog was answered, and action 2 also opens the
 * client login page in a browser.
 */
package com.selvino.fp_vpn_pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DialogClickListener implements View.OnClickListener, android.content.DialogInterface.OnClickListener {
    public final int actionId;
    public final AlertDialog parentDialog;
    public final MainActivity activity;

    // The trial-expired dialog's buttons (TrialExpiredAction): 2 "Shop officiel", 3 "Fermer".
    public DialogClickListener(int i, MainActivity mainActivity) {
        // Leaves parentDialog null, which the dialog-button onClick never reads.
        this(null, mainActivity, i);
    }

    public DialogClickListener(AlertDialog parentDialog, MainActivity mainActivity, int actionId) {
        this.actionId = actionId;
        this.parentDialog = parentDialog;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AlertDialog parentDialog = this.parentDialog;
        switch (this.actionId) {
            case 0:
                // The parent dialog is dismissed first, so the tweak form replaces it on screen.
                parentDialog.dismiss();
                MainActivity hostActivity = this.activity;
                // Preferences are fetched once here and passed to the save listener along with
                // every input view.
                SharedPreferences prefs = hostActivity.getSharedPreferences("fp_vpn_prefs", Context.MODE_PRIVATE);
                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                builder.setTitle("Nouveau Tweak Client");
                ScrollView scrollView = new ScrollView(hostActivity);
                LinearLayout linearLayout = new LinearLayout(hostActivity);
                // Padding values are raw pixels, not dp.
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(32, 32, 32, 32);
                scrollView.addView(linearLayout);
                final EditText etName = new EditText(hostActivity);
                etName.setHint("Nom du Tweak (ex: Moov CI Illimité)");
                linearLayout.addView(etName);
                final Spinner spinnerBase = new Spinner(hostActivity);
                // Base protocols; a choice here reaches ProtocolVisibilityListener through the
                // spinner listeners set below.
                List protocols = CollectionsKt.listOf(new String[]{"ssh_direct", "ssh_ssl", "ssh_ws", "ssh_wss", "xray", "udp_custom", "slowdns", "wireguard"});
                ArrayAdapter protocolAdapter = new ArrayAdapter(hostActivity, android.R.layout.simple_spinner_dropdown_item, protocols);
                spinnerBase.setAdapter(protocolAdapter);
                linearLayout.addView(spinnerBase);
                final Spinner spinnerXray = new Spinner(hostActivity);
                List xrayOpts = CollectionsKt.listOf(new String[]{"vless_reality", "vless_ws", "vmess_ws", "trojan_ws"});
                ArrayAdapter xrayAdapter = new ArrayAdapter(hostActivity, android.R.layout.simple_spinner_dropdown_item, xrayOpts);
                spinnerXray.setAdapter(xrayAdapter);
                linearLayout.addView(spinnerXray);
                final Spinner spinnerSlowdns = new Spinner(hostActivity);
                List slowdnsOpts = CollectionsKt.listOf(new String[]{"slowdns_ssh", "slowdns_ssl", "slowdns_socks", "slowdns_wss"});
                ArrayAdapter slowdnsAdapter = new ArrayAdapter(hostActivity, android.R.layout.simple_spinner_dropdown_item, slowdnsOpts);
                spinnerSlowdns.setAdapter(slowdnsAdapter);
                linearLayout.addView(spinnerSlowdns);
                final EditText etPort = new EditText(hostActivity);
                etPort.setHint("Port");
                // The port field is plain text, so it accepts any characters; it starts at 5500.
                etPort.setInputType(InputType.TYPE_CLASS_TEXT);
                etPort.setText("5500");
                linearLayout.addView(etPort);
                final EditText etResolver = new EditText(hostActivity);
                etResolver.setHint("Resolver (IP:Port, ex: 1.1.1.1:53)");
                linearLayout.addView(etResolver);
                final EditText etSni = new EditText(hostActivity);
                etSni.setHint("SNI / Host SNI");
                linearLayout.addView(etSni);
                final EditText etPayload = new EditText(hostActivity);
                etPayload.setHint("Payload HTTP");
                // The payload field is multi-line, with at least three visible lines.
                etPayload.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                etPayload.setMinLines(3);
                linearLayout.addView(etPayload);
                Button payloadButton = new Button(hostActivity);
                payloadButton.setText("Générateur Payload");
                payloadButton.setBackgroundTintList(ColorStateList.valueOf(android.graphics.Color.parseColor("#9B5DE5")));
                payloadButton.setTextColor(Color.WHITE);
                payloadButton.setOnClickListener(new FilePickerClickListener(hostActivity, etPayload, 0));
                linearLayout.addView(payloadButton);
                final EditText etProxy = new EditText(hostActivity);
                etProxy.setHint("Proxy (Hôte:Port, optionnel)");
                linearLayout.addView(etProxy);
                final CheckBox cbSni = new CheckBox(hostActivity);
                cbSni.setText("Activer SNI Spoofing");
                linearLayout.addView(cbSni);
                final CheckBox cbCdn = new CheckBox(hostActivity);
                cbCdn.setText("Activer CDN Cloudflare");
                linearLayout.addView(cbCdn);
                // Each checkbox gets a listener holding the other one, in modes 0 and 1, linking
                // SNI spoofing with the Cloudflare option.
                cbSni.setOnCheckedChangeListener(new ExclusiveCheckListener(cbCdn, 0));
                cbCdn.setOnCheckedChangeListener(new ExclusiveCheckListener(cbSni, 1));
                ProtocolVisibilityListener visibilityUpdater = new ProtocolVisibilityListener(spinnerXray, spinnerSlowdns, etPort, etResolver, etSni, etPayload, payloadButton, etProxy, cbSni, cbCdn);
                // Each of the three spinners gets a ProtocolSpinnerListener with the shared
                // updater and the other two spinners, with its own option list placed in its own
                // slot: first for the base spinner, second for Xray, third for SlowDNS.
                spinnerBase.setOnItemSelectedListener(new ProtocolSpinnerListener(visibilityUpdater, protocols, spinnerXray, spinnerSlowdns));
                spinnerXray.setOnItemSelectedListener(new ProtocolSpinnerListener(visibilityUpdater, spinnerBase, xrayOpts, spinnerSlowdns));
                spinnerSlowdns.setOnItemSelectedListener(new ProtocolSpinnerListener(visibilityUpdater, spinnerBase, spinnerXray, slowdnsOpts));
                builder.setView(scrollView);
                builder.setPositiveButton("Enregistrer", null);
                // A null listener on Annuler lets the default behaviour close the dialog.
                builder.setNegativeButton("Annuler", null);
                final AlertDialog dialog = builder.create();
                // getButton returns the button only once the dialog is shown, which is why show
                // comes before the listener is replaced.
                dialog.show();
                // The positive button gets its own listener so the dialog stays open until the tweak is saved
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new LocalTweakSaveListener(etName, spinnerBase, spinnerXray, spinnerSlowdns, etSni, hostActivity, etPort, etProxy, etResolver, prefs, etPayload, cbSni, cbCdn, dialog));
                return;
            default:
                // Every action other than 0 lands here.
                parentDialog.dismiss();
                MainActivity mainActivity = this.activity;
                AlertDialog.Builder serverBuilder = new AlertDialog.Builder(mainActivity);
                serverBuilder.setTitle("Ajouter un serveur FP_VPN");
                serverBuilder.setMessage("Saisissez l'adresse IP ou le domaine du serveur :");
                EditText hostInput = new EditText(mainActivity);
                hostInput.setHint("ex: 192.168.1.1 ou vpn.domaine.com");
                // A one-line plain text field for the host.
                hostInput.setInputType(InputType.TYPE_CLASS_TEXT);
                hostInput.setSingleLine();
                LinearLayout layout = new LinearLayout(mainActivity);
                layout.setPadding(40, 20, 40, 10);
                layout.addView(hostInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                serverBuilder.setView(layout);
                // ServerDialogListener in mode 0 reads the host field when Ajouter is pressed.
                serverBuilder.setPositiveButton("Ajouter", new ServerDialogListener(hostInput, mainActivity, 0));
                serverBuilder.setNegativeButton("Annuler", null);
                serverBuilder.show();
                return;
        }
    }

    // Either button records the answer, as cancelling the dialog does (CancelDialogListener);
    // "Shop officiel" then opens the panel's client pages, the app's only link to its shop.
    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        MainActivity hostActivity = this.activity;
        // The "Ajouter un profil" items (MainButtonClickListener): 0 logs in to the FP_VPN account
        // (its profile comes with the login), 1 opens the manual profile editor.
        if (this.actionId == 8) {
            // Any other index, including 0, goes to the server sync.
            if (which == 1) {
                hostActivity.showProfileDialog(null);
            } else {
                hostActivity.syncWithServer();
            }
            return;
        }
        // The import dialog's items (MainButtonClickListener action 20): 0 a .fpv file, 1 the
        // clipboard, 2 a QR code; the file and the code come back to MainActivity.onActivityResult.
        if (this.actionId == 0) {
            if (which == 1) {
                // Clipboard text is the first item coerced to text and trimmed; a missing or empty
                // clip gives an empty string and stops at the toast.
                android.content.ClipData clip = ((android.content.ClipboardManager) hostActivity.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip();
                String text = clip == null || clip.getItemCount() == 0 ? "" : String.valueOf(clip.getItemAt(0).coerceToText(hostActivity)).trim();
                if (text.isEmpty()) {
                    hostActivity.showToast(Toast.LENGTH_SHORT, "Le presse-papiers est vide.");
                    return;
                }
                hostActivity.importConfig(android.net.Uri.parse(text.startsWith("fpvpn://") ? text : "fpvpn://import?data=" + android.net.Uri.encode(text)), null);
                return;
            }
            // Index 0 asks the system for any openable file; any other index reaching here opens
            // the QR scanner, since index 1 has already returned.
            android.content.Intent intent = which == 0
                    ? new android.content.Intent("android.intent.action.GET_CONTENT").setType("*/*").addCategory("android.intent.category.OPENABLE")
                    : new android.content.Intent(hostActivity, CustomScannerActivity.class);
            // Both the file picker and the scanner report back under the same request code.
            hostActivity.startActivityForResult(intent, hostActivity.importRequestCode);
            return;
        }
        // Every action other than 8 and 0 reaches here; the flag is written before the browser
        // launch, so even a failed launch leaves the trial dialog marked answered.
        hostActivity.getSharedPreferences("fp_vpn_prefs", 0).edit().putBoolean("trial_expired_dialog_dismissed", true).apply();
        if (this.actionId == 2) {
            ApiClient client = ApiClient.Companion.getInstance(hostActivity);
            // The URL is built from the API client's resolved host with an https scheme, followed
            // by the /client/login.html path.
            String url = client.serverUrl("https://" + client.resolveHost("")) + "/client/login.html";
            try {
                hostActivity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
            } catch (Exception e) {
                // A device with no browser makes startActivity throw; the error is shown in a
                // short toast (duration 0).
                hostActivity.showToast(0, "Impossible d'ouvrir le navigateur : " + e.getMessage());
            }
        }
    }
}

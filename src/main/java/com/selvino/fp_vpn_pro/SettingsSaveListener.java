/*
 * Saves one of three protocol settings dialogs (SSH, Xray or SlowDNS) from a single listener
 * class. The constructor overload picks the mode and stores the dialog's widgets in shared
 * generically typed fields, whose meaning changes with the mode. onClick casts those fields back
 * to their real types, writes the dialog's values and a derived active_protocol_key into
 * preferences through one editor, and applies it. Only then does it ask the activity to refresh
 * the home screen, log the change and show a toast.
 */
package com.selvino.fp_vpn_pro;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import util.TextHelper;

/**
 * Listener to save settings for different proxy protocols (SSH, Xray, SlowDNS).
 */
public final class SettingsSaveListener implements DialogInterface.OnClickListener {

    /**
     * 0 selects the SSH branch and 1 the Xray branch; any other value falls into the SlowDNS
     * default branch. Only the constructors set it, so the constructor chosen fixes which casts
     * onClick makes.
     */
    public final int mode;
    /**
     * Holds the SNI checkbox in SSH mode, the SNI spoofing checkbox in Xray mode and the protocol
     * Spinner in SlowDNS mode; it is typed View so both kinds fit.
     */
    public final View firstControl;
    /**
     * Holds the payload checkbox (SSH), the CDN checkbox (Xray) or the payload EditText (SlowDNS);
     * TextView fits all three because CheckBox and EditText both extend it.
     */
    public final TextView secondControl;
    /**
     * Custom SNI input for SSH and Xray, but the resolver input in SlowDNS mode.
     */
    public final EditText sniField;
    /**
     * Holds the payload EditText (SSH), the protocol Spinner (Xray) or the SNI EditText (SlowDNS).
     */
    public final View thirdControl;
    public final SharedPreferences prefs;
    public final MainActivity activity;

    // Constructor for SSH settings
    public SettingsSaveListener(
            CheckBox sniCheck,
            CheckBox payloadCheck,
            EditText customSniInput,
            EditText customPayloadInput,
            SharedPreferences prefs,
            MainActivity activity) {
        this.mode = 0;
        this.firstControl = sniCheck;
        this.secondControl = payloadCheck;
        this.sniField = customSniInput;
        this.thirdControl = customPayloadInput;
        this.prefs = prefs;
        this.activity = activity;
    }

    // Constructor for Xray settings
    public SettingsSaveListener(
            Spinner xraySpinner,
            EditText customSniInput,
            CheckBox sniSpoofingCheck,
            CheckBox cdnCheck,
            SharedPreferences prefs,
            MainActivity activity) {
        this.mode = 1;
        this.thirdControl = xraySpinner;
        this.sniField = customSniInput;
        this.firstControl = sniSpoofingCheck;
        this.secondControl = cdnCheck;
        this.prefs = prefs;
        this.activity = activity;
    }

    // Constructor for SlowDNS settings
    public SettingsSaveListener(
            Spinner slowDnsProtocolSpinner,
            EditText slowDnsResolverInput,
            EditText slowDnsSniInput,
            EditText slowDnsPayloadInput,
            SharedPreferences prefs,
            MainActivity activity) {
        this.mode = 2;
        this.firstControl = slowDnsProtocolSpinner;
        this.sniField = slowDnsResolverInput;
        this.thirdControl = slowDnsSniInput;
        this.secondControl = slowDnsPayloadInput;
        this.prefs = prefs;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so any dialog button wired to this listener saves the
        // settings.
        switch (mode) {
            case 0: { // SSH
                CheckBox sniCheck = (CheckBox) firstControl;
                CheckBox payloadCheck = (CheckBox) secondControl;
                EditText customSni = sniField;
                // These casts hold only because the SSH constructor stored exactly these widget
                // types; fields from another mode would throw ClassCastException here.
                EditText customPayload = (EditText) thirdControl;

                boolean isSniChecked = sniCheck.isChecked();
                boolean isPayloadChecked = payloadCheck.isChecked();
                String currentSni = TextHelper.textOf(customSni);
                String currentPayload = customPayload.getText().toString();

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("custom_sni_checked_ssh", isSniChecked);
                editor.putBoolean("custom_payload_checked_ssh", isPayloadChecked);
                editor.putString("custom_sni_ssh", currentSni);
                editor.putString("custom_payload_ssh", currentPayload);

                // Payload wins over SNI: both checked gives ssh_ws, payload alone gives ssh_ws,
                // SNI alone gives ssh_ssl, and neither gives ssh_direct.
                String activeKey = "ssh_direct";
                if (isSniChecked && isPayloadChecked) {
                    activeKey = "ssh_ws";
                } else if (isPayloadChecked) {
                    activeKey = "ssh_ws";
                } else if (isSniChecked) {
                    activeKey = "ssh_ssl";
                }
                editor.putString("active_protocol_key", activeKey);
                // The four settings and the active key go in one apply(), and apply() updates the
                // in-memory preferences at once, so refreshHomeState below already sees the new
                // values.
                editor.apply();

                activity.refreshHomeState();
                activity.updateLogs("[Paramètres] Mis à jour pour SSH");
                activity.showToast(Toast.LENGTH_SHORT, "Paramètres enregistrés !");
                break;
            }
            case 1: { // Xray
                Spinner xraySpinner = (Spinner) thirdControl;
                CheckBox sniSpoofingCheck = (CheckBox) firstControl;
                CheckBox cdnCheck = (CheckBox) secondControl;

                // toString() is called on the selected item, so the spinner needs a selection when
                // the dialog is confirmed.
                String selectedProtocol = xraySpinner.getSelectedItem().toString();
                String currentSni = TextHelper.textOf(sniField);
                boolean isSpoofingChecked = sniSpoofingCheck.isChecked();
                boolean isCdnChecked = cdnCheck.isChecked();

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("custom_xray_protocol", selectedProtocol);
                editor.putString("custom_xray_sni", currentSni);
                editor.putBoolean("custom_xray_sni_spoofing", isSpoofingChecked);
                editor.putBoolean("custom_xray_cdn", isCdnChecked);

                String activeKey;
                // The match is on the exact spinner label; any other label, for example "vmess ws"
                // in lower case, falls to vless_reality.
                switch (selectedProtocol) {
                    case "VMess WS":
                        activeKey = "vmess_ws";
                        break;
                    case "VLESS WS":
                        activeKey = "vless_ws";
                        break;
                    case "Trojan WS":
                        activeKey = "trojan_ws";
                        break;
                    default:
                        activeKey = "vless_reality";
                        break;
                }

                editor.putString("active_protocol_key", activeKey);
                editor.apply();

                activity.refreshHomeState();
                activity.updateLogs("[Paramètres] Mis à jour pour Xray (" + selectedProtocol + ")");
                activity.showToast(Toast.LENGTH_SHORT, "Paramètres enregistrés !");
                break;
            }
            // This branch runs for mode 2 and also for any mode other than 0 or 1.
            default: { // SlowDNS
                Spinner slowDnsProtocolSpinner = (Spinner) firstControl;
                String selectedProtocol = slowDnsProtocolSpinner.getSelectedItem().toString();
                String currentNs = TextHelper.textOf(sniField);
                // Here thirdControl is cast to EditText, whereas in Xray mode the same field holds
                // a Spinner.
                String currentSni = TextHelper.textOf((EditText) thirdControl);
                // secondControl is already a TextView, so the payload is read without a cast.
                String currentPayload = secondControl.getText().toString();

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("custom_slowdns_protocol", selectedProtocol);
                editor.putString("custom_slowdns_resolver", currentNs);
                editor.putString("custom_slowdns_sni", currentSni);
                editor.putString("custom_slowdns_payload", currentPayload);

                String activeKey;
                // Any label other than the three listed, such as an SSH option, falls to
                // slowdns_ssh.
                switch (selectedProtocol) {
                    case "Over SSL":
                        activeKey = "slowdns_ssl";
                        break;
                    case "Over SOCKS":
                        activeKey = "slowdns_socks";
                        break;
                    case "Over WSS":
                        activeKey = "slowdns_wss";
                        break;
                    default:
                        activeKey = "slowdns_ssh";
                        break;
                }

                editor.putString("active_protocol_key", activeKey);
                editor.apply();

                activity.refreshHomeState();
                // The resolver value is echoed in the log so the saved resolver can be checked
                // without reopening the dialog.
                activity.updateLogs("[Paramètres] Mis à jour pour SlowDNS (" + selectedProtocol + ", Resolver: " + currentNs + ")");
                activity.showToast(Toast.LENGTH_SHORT, "Paramètres enregistrés !");
                break;
            }
        }
    }
}

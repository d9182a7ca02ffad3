/*
 * Sets the visibility of the profile editor's spinners, inputs, button and checkboxes from a
 * protocol string and sub-type strings passed through TriConsumer.accept. Each call sets every
 * held view to VISIBLE or GONE, so the result depends only on the current arguments. It also fills
 * a default UDP custom port when that field is empty.
 */
package com.selvino.fp_vpn_pro;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Shows or hides editor fields for the chosen protocol and sub-type.
 */
public final class ProtocolVisibilityListener implements TriConsumer {
    public final EditText nonXrayInput;
    public final CheckBox nonXrayCheckBox;
    public final EditText slowDnsInput;
    public final EditText sshInput;
    public final EditText udpCustomPortInput;
    public final EditText websocketInput;
    public final Button websocketButton;
    public final Spinner xraySpinner;
    public final Spinner slowDnsSpinner;
    public final CheckBox xrayOrWireguardCheckBox;

    public ProtocolVisibilityListener(
            Spinner xraySpinner,
            Spinner slowDnsSpinner,
            EditText udpCustomPortInput,
            EditText slowDnsInput,
            EditText sshInput,
            EditText websocketInput,
            Button websocketButton,
            EditText nonXrayInput,
            CheckBox nonXrayCheckBox,
            CheckBox xrayOrWireguardCheckBox) {
        this.xraySpinner = xraySpinner;
        this.slowDnsSpinner = slowDnsSpinner;
        this.udpCustomPortInput = udpCustomPortInput;
        this.slowDnsInput = slowDnsInput;
        this.sshInput = sshInput;
        this.websocketInput = websocketInput;
        this.websocketButton = websocketButton;
        this.nonXrayInput = nonXrayInput;
        this.nonXrayCheckBox = nonXrayCheckBox;
        this.xrayOrWireguardCheckBox = xrayOrWireguardCheckBox;
    }

    @Override
    public final void accept(Object protoArg, Object xraySubArg, Object slowDnsSubArg) {
        String proto = (String) protoArg;
        String xraySub = (String) xraySubArg;
        String slowDnsSub = (String) slowDnsSubArg;
        boolean isXray = proto.equals("xray");
        boolean isSlowDns = proto.equals("slowdns");
        int xrayVisibility = isXray ? View.VISIBLE : View.GONE;
        this.xraySpinner.setVisibility(xrayVisibility);
        this.slowDnsSpinner.setVisibility(isSlowDns ? View.VISIBLE : View.GONE);
        this.udpCustomPortInput.setVisibility(proto.equals("udp_custom") ? View.VISIBLE : View.GONE);
        this.slowDnsInput.setVisibility(proto.equals("slowdns") ? View.VISIBLE : View.GONE);
        // For example, slowdns with slowdns_wss makes both slowDnsTls and slowDnsProxy true, so
        // sshInput and both websocket views show; slowdns_ssh shows neither.
        boolean slowDnsTls = isSlowDns && (slowDnsSub.equals("slowdns_ssl") || slowDnsSub.equals("slowdns_wss"));
        int sshVisibility = (proto.equals("ssh_ssl") || proto.equals("ssh_wss") || isXray || proto.equals("udp_custom") || proto.equals("wireguard") || slowDnsTls) ? View.VISIBLE : View.GONE;
        this.sshInput.setVisibility(sshVisibility);
        boolean slowDnsProxy = isSlowDns && (slowDnsSub.equals("slowdns_socks") || slowDnsSub.equals("slowdns_wss"));
        int websocketVisibility = (proto.equals("ssh_ws") || proto.equals("ssh_wss") || isXray || proto.equals("wireguard") || slowDnsProxy) ? View.VISIBLE : View.GONE;
        this.websocketInput.setVisibility(websocketVisibility);
        this.websocketButton.setVisibility(websocketVisibility);
        // The input and both checkboxes follow the same rule: they are shown only for xray and
        // wireguard.
        int inputVisibility = (isXray || proto.equals("wireguard")) ? View.VISIBLE : View.GONE;
        this.nonXrayInput.setVisibility(inputVisibility);
        int checkBoxVisibility = (isXray || proto.equals("wireguard")) ? View.VISIBLE : View.GONE;
        this.nonXrayCheckBox.setVisibility(checkBoxVisibility);
        int secondCheckBoxVisibility = (isXray || proto.equals("wireguard")) ? View.VISIBLE : View.GONE;
        this.xrayOrWireguardCheckBox.setVisibility(secondCheckBoxVisibility);
        // 5500 fills only an empty field, so a port the user typed is kept.
        if (proto.equals("udp_custom") && this.udpCustomPortInput.getText().toString().length() == 0) {
            this.udpCustomPortInput.setText("5500");
        }
    }
}

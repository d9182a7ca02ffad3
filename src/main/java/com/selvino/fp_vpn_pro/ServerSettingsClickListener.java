package com.selvino.fp_vpn_pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import kotlin.collections.CollectionsKt;

// Click handlers
public final class ServerSettingsClickListener implements View.OnClickListener {
    /**
     * Selects the action on click: 0 shows an HTTP proxy QR code, 1 a SOCKS one, and any other
     * value opens the settings dialog.
     */
    public final int type;
    public final MainActivity activity;
    public final String protocol;
    public final String port;

    /**
     * Always sets type to 2, so a listener built this way opens the settings dialog on every click
     * and never shows a QR code.
     */
    public ServerSettingsClickListener(MainActivity activity, String protocol, String port) {
        this.type = 2;
        this.activity = activity;
        this.protocol = protocol;
        this.port = port;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        MainActivity activity = this.activity;
        String port = this.port;
        String protocol = this.protocol;
        switch (type) {
            case 0 -> {
                activity.showQrCode("Proxy HTTP", "http://" + protocol + ":" + port);
            }
            case 1 -> {
                activity.showQrCode("Proxy SOCKS", "socks5://" + protocol + ":" + port);
            }
            default -> {
                MainActivity activityLocal = this.activity;
                // Same file and mode that SettingToggleListener uses for auto_reconnect, so both
                // read and write one shared store.
                SharedPreferences prefs = activityLocal.getSharedPreferences("fp_vpn_prefs", Context.MODE_PRIVATE);

                AlertDialog.Builder builder = new AlertDialog.Builder(activityLocal);
                LayoutInflater inflater = activityLocal.getLayoutInflater();
                // Inflated with no parent because the dialog takes the view later through setView;
                // every findViewById below searches this tree, not the activity's.
                View v = inflater.inflate(R.layout.dialog_protocol_settings_modern, null);

                TextView tvTitle = v.findViewById(R.id.tvDialogTitle);
                // The title shows the port field, not the protocol, so port "443" gives
                // "Paramètres de 443".
                tvTitle.setText("Param\u00e8tres de ".concat(port));

                // Sections
                View layoutSsh = v.findViewById(R.id.layoutSsh);
                View layoutXray = v.findViewById(R.id.layoutXray);
                View layoutShadowsocks = v.findViewById(R.id.layoutShadowsocks);
                View layoutWireguard = v.findViewById(R.id.layoutWireguard);
                View layoutSlowdns = v.findViewById(R.id.layoutSlowdns);
                View layoutUdpCustom = v.findViewById(R.id.layoutUdpCustom);

                // Hiding all six sections first makes the result independent of the visibility set
                // in the layout, so exactly one section ends up visible for a known protocol and
                // none for an unknown one.
                View[] allLayouts = { layoutSsh, layoutXray, layoutShadowsocks, layoutWireguard, layoutSlowdns, layoutUdpCustom };
                for (View vMenu : allLayouts) vMenu.setVisibility(View.GONE);

                // Matching is by exact, case-sensitive string. A null protocol throws
                // NullPointerException here, and an unmatched value reaches the empty default
                // branch, so no dialog is shown at all.
                switch (protocol) {
                    case "ssh" -> {
                        layoutSsh.setVisibility(View.VISIBLE);
                        View cbEnableSni = v.findViewById(R.id.cbEnableSni);
                        CheckBox cbSni = (CheckBox) cbEnableSni;
                        View cbEnablePayload = v.findViewById(R.id.cbEnablePayload);
                        CheckBox cbPayload = (CheckBox) cbEnablePayload;

                        View etSniView = v.findViewById(R.id.etSniMenu);
                        EditText etSni = (EditText) etSniView;

                        View etPayloadView = v.findViewById(R.id.etPayloadMenu);
                        EditText etPayload = (EditText) etPayloadView;

                        View layoutSniContainerView = v.findViewById(R.id.layoutSniContainer);
                        View layoutSniContainer = layoutSniContainerView;

                        View layoutPayloadContainerView = v.findViewById(R.id.layoutPayloadContainer);
                        View layoutPayloadContainer = layoutPayloadContainerView;

                        // Load settings
                        boolean isSniChecked = prefs.getBoolean("custom_sni_checked_ssh", false);
                        boolean isPayloadChecked = prefs.getBoolean("custom_payload_checked_ssh", false);
                        String sniStr = prefs.getString("custom_sni_ssh", "");
                        // Falls back to an empty string if getString returns null, so setText
                        // never receives null; the payload string below gets the same guard.
                        if (sniStr == null) sniStr = "";
                        String payloadStr = prefs.getString("custom_payload_ssh", "");
                        if (payloadStr == null) payloadStr = "";

                        cbSni.setChecked(isSniChecked);
                        cbPayload.setChecked(isPayloadChecked);
                        etSni.setText(sniStr);
                        etPayload.setText(payloadStr);

                        // Each container starts visible only when its checkbox was saved as
                        // checked. The VisibilityToggleListeners attached next, with code 0 for
                        // SNI and 1 for payload, are the only code here handed these containers
                        // afterwards.
                        layoutSniContainer.setVisibility(isSniChecked ? View.VISIBLE : View.GONE);
                        layoutPayloadContainer.setVisibility(isPayloadChecked ? View.VISIBLE : View.GONE);

                        cbSni.setOnCheckedChangeListener(new VisibilityToggleListener(layoutSniContainer, 0));
                        cbPayload.setOnCheckedChangeListener(new VisibilityToggleListener(layoutPayloadContainer, 1));

                        View btnImportView = v.findViewById(R.id.btnImportPayload);
                        Button btnImport = (Button) btnImportView;
                        // Code 1 marks this SSH payload field; the SlowDNS branch passes 2 for its
                        // own payload field to the same listener class.
                        btnImport.setOnClickListener(new FilePickerClickListener(activityLocal, etPayload, 1));

                        builder.setView(v);
                        // The listener gets the widgets themselves rather than their values, so it
                        // sees whatever the user typed when Enregistrer is tapped. Java picks this
                        // constructor overload from the CheckBox, CheckBox, EditText, EditText
                        // argument types.
                        builder.setPositiveButton("Enregistrer", new SettingsSaveListener(cbSni, cbPayload, etSni, etPayload, prefs, activityLocal));
                        // A null listener means Annuler only closes the dialog.
                        builder.setNegativeButton("Annuler", null);
                        builder.show();
                    }
                    case "xray" -> {
                        layoutXray.setVisibility(View.VISIBLE);
                        View spinnerProtocolView = v.findViewById(R.id.spinnerXrayProtocol);
                        Spinner spinnerProtocol = (Spinner) spinnerProtocolView;

                        View etSniView = v.findViewById(R.id.etXraySni);
                        EditText etSni = (EditText) etSniView;

                        View cbSniSpoofingView = v.findViewById(R.id.cbXraySniSpoofing);
                        CheckBox cbSniSpoofing = (CheckBox) cbSniSpoofingView;

                        View cbCdnView = v.findViewById(R.id.cbXrayCdn);
                        CheckBox cbCdn = (CheckBox) cbCdnView;

                        // Setup Protocol Spinner Adapter
                        List<String> protocolsList = CollectionsKt.listOf(new String[]{"VLESS Reality", "VLESS WS", "VMess WS", "Trojan WS"});
                        // The adapter shows protocolsList in its order, so spinner position 0 is
                        // "VLESS Reality", which is also the fallback when no protocol is saved.
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(activityLocal, android.R.layout.simple_spinner_item, protocolsList);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerProtocol.setAdapter(adapter);

                        // Load settings
                        String savedProtocolStr = prefs.getString("custom_xray_protocol", "VLESS Reality");
                        String savedProtocol = savedProtocolStr != null ? savedProtocolStr : "VLESS Reality";
                        String savedSniStr = prefs.getString("custom_xray_sni", "");
                        if (savedSniStr == null) savedSniStr = "";
                        String savedSni = savedSniStr;
                        String savedSniSpoofingStr = "custom_xray_sni_spoofing";
                        boolean isSpoofingChecked = prefs.getBoolean(savedSniSpoofingStr, false);
                        boolean isCdnChecked = prefs.getBoolean("custom_xray_cdn", false);

                        // The saved name maps back to a spinner position, so "VMess WS" gives 2. A
                        // name not in the list gives -1, and the selection falls back to 0.
                        int protocolIndex = protocolsList.indexOf(savedProtocol);
                        spinnerProtocol.setSelection(protocolIndex >= 0 ? protocolIndex : 0);

                        etSni.setText(savedSni);
                        cbSniSpoofing.setChecked(isSpoofingChecked);
                        cbCdn.setChecked(isCdnChecked);

                        // Each checkbox gets an ExclusiveCheckListener holding the other box, with
                        // codes 4 and 5; the Shadowsocks branch wires its pair the same way with 2
                        // and 3.
                        cbSniSpoofing.setOnCheckedChangeListener(new ExclusiveCheckListener(cbCdn, 4));
                        cbCdn.setOnCheckedChangeListener(new ExclusiveCheckListener(cbSniSpoofing, 5));

                        builder.setView(v);
                        // Same SettingsSaveListener class as the SSH branch, but Java picks a
                        // different constructor from the Spinner, EditText, CheckBox, CheckBox
                        // argument types.
                        builder.setPositiveButton("Enregistrer", new SettingsSaveListener(spinnerProtocol, etSni, cbSniSpoofing, cbCdn, prefs, activityLocal));
                        builder.setNegativeButton("Annuler", null);
                        builder.show();
                    }
                    case "shadowsocks" -> {
                        layoutShadowsocks.setVisibility(View.VISIBLE);
                        View etSniView = v.findViewById(R.id.etSsSni);
                        EditText etSni = (EditText) etSniView;

                        View cbSniSpoofingView = v.findViewById(R.id.cbSsSniSpoofing);
                        CheckBox cbSniSpoofing = (CheckBox) cbSniSpoofingView;

                        View cbCdnView = v.findViewById(R.id.cbSsCdn);
                        CheckBox cbCdn = (CheckBox) cbCdnView;

                        // Load settings
                        String savedSniStr = prefs.getString("custom_ss_sni", "");
                        if (savedSniStr == null) savedSniStr = "";
                        String savedSni = savedSniStr;
                        String savedSniSpoofingStr = "custom_ss_sni_spoofing";
                        boolean isSpoofingChecked = prefs.getBoolean(savedSniSpoofingStr, false);
                        boolean isCdnChecked = prefs.getBoolean("custom_ss_cdn", false);

                        etSni.setText(savedSni);
                        cbSniSpoofing.setChecked(isSpoofingChecked);
                        cbCdn.setChecked(isCdnChecked);

                        cbSniSpoofing.setOnCheckedChangeListener(new ExclusiveCheckListener(cbCdn, 2));
                        cbCdn.setOnCheckedChangeListener(new ExclusiveCheckListener(cbSniSpoofing, 3));

                        builder.setView(v);
                        // Shadowsocks values go to DialogActionListener rather than
                        // SettingsSaveListener, passing the SNI field and both checkboxes.
                        builder.setPositiveButton("Enregistrer", new DialogActionListener(etSni, cbSniSpoofing, cbCdn, prefs, activityLocal));
                        builder.setNegativeButton("Annuler", null);
                        builder.show();
                    }
                    case "wireguard" -> {
                        layoutWireguard.setVisibility(View.VISIBLE);
                        View etSniView = v.findViewById(R.id.etWgSni);
                        EditText etSni = (EditText) etSniView;

                        View cbSniSpoofingView = v.findViewById(R.id.cbWgSniSpoofing);
                        CheckBox cbSniSpoofing = (CheckBox) cbSniSpoofingView;

                        // Load settings
                        String savedSniStr = prefs.getString("custom_wg_sni", "");
                        if (savedSniStr == null) savedSniStr = "";
                        String savedSni = savedSniStr;
                        String savedSniSpoofingStr = "custom_wg_sni_spoofing";
                        boolean isSpoofingChecked = prefs.getBoolean(savedSniSpoofingStr, false);

                        etSni.setText(savedSni);
                        // WireGuard has only the spoofing checkbox, so no ExclusiveCheckListener
                        // pair is attached in this branch.
                        cbSniSpoofing.setChecked(isSpoofingChecked);

                        builder.setView(v);
                        builder.setPositiveButton("Enregistrer", new WireGuardSettingsListener(etSni, cbSniSpoofing, prefs, activityLocal));
                        builder.setNegativeButton("Annuler", null);
                        builder.show();
                    }
                    case "slowdns" -> {
                        layoutSlowdns.setVisibility(View.VISIBLE);
                        View spinnerPublicView = v.findViewById(R.id.spinnerSlowdnsPublic);
                        Spinner spinnerPublic = (Spinner) spinnerPublicView;

                        View etResolverView = v.findViewById(R.id.etSlowdnsResolver);
                        EditText etResolver = (EditText) etResolverView;

                        View etSniView = v.findViewById(R.id.etSlowdnsSni);
                        EditText etSni = (EditText) etSniView;

                        View etPayloadView = v.findViewById(R.id.etSlowdnsPayload);
                        EditText etPayload = (EditText) etPayloadView;

                        View btnImportSlowdnsView = v.findViewById(R.id.btnImportSlowdnsPayload);
                        View btnImportSlowdns = (Button) btnImportSlowdnsView;

                        View layoutSniContainer = v.findViewById(R.id.layoutSlowdnsSniContainer);
                        View layoutPayloadContainer = v.findViewById(R.id.layoutSlowdnsPayloadContainer);

                        // List order sets the spinner positions, with "Over SSH" at 0, which
                        // matches the fallback used below.
                        List<String> protocolsListSlowdns = CollectionsKt.listOf(new String[]{"Over SSH", "Over SSL", "Over SOCKS", "Over WSS"});
                        ArrayAdapter<String> adapterPublic = new ArrayAdapter<>(activityLocal, android.R.layout.simple_spinner_item, protocolsListSlowdns);
                        adapterPublic.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerPublic.setAdapter(adapterPublic);

                        // Load settings
                        String savedPublicStr = prefs.getString("custom_slowdns_protocol", "Over SSH");
                        String savedPublic = savedPublicStr != null ? savedPublicStr : "Over SSH";
                        String savedResolverStr = prefs.getString("custom_slowdns_resolver", "8.8.8.8:53");
                        // Each getString result is replaced by the same default if null, so every
                        // field below receives non-null text.
                        String savedResolver = savedResolverStr != null ? savedResolverStr : "8.8.8.8:53";
                        String savedSniStr = prefs.getString("custom_slowdns_sni", "");
                        String savedSni = savedSniStr != null ? savedSniStr : "";
                        String savedPayloadStr = prefs.getString("custom_slowdns_payload", "");
                        String savedPayload = savedPayloadStr != null ? savedPayloadStr : "";

                        int publicIndex = protocolsListSlowdns.indexOf(savedPublic);
                        // Same lookup as in the Xray branch: an unknown saved name gives -1 and
                        // selects position 0.
                        spinnerPublic.setSelection(publicIndex >= 0 ? publicIndex : 0);

                        etResolver.setText(savedResolver);
                        etSni.setText(savedSni);
                        etPayload.setText(savedPayload);

                        // The SNI and payload containers get no visibility set in this branch.
                        // This SlowDnsTransportListener, given code 1 and both containers, is the
                        // only code here that is handed them.
                        spinnerPublic.setOnItemSelectedListener(new SlowDnsTransportListener(1, layoutPayloadContainer, layoutSniContainer));

                        // Code 2 ties the picker to the SlowDNS payload field, as opposed to 1 for
                        // SSH.
                        btnImportSlowdns.setOnClickListener(new FilePickerClickListener(activityLocal, etPayload, 2));

                        builder.setView(v);
                        // A third SettingsSaveListener overload, picked by the Spinner and three
                        // EditText arguments, receives the resolver, SNI and payload fields.
                        builder.setPositiveButton("Enregistrer", new SettingsSaveListener(spinnerPublic, etResolver, etSni, etPayload, prefs, activityLocal));
                        builder.setNegativeButton("Annuler", null);
                        builder.show();
                    }
                    case "udp_custom" -> {
                        layoutUdpCustom.setVisibility(View.VISIBLE);

                        View etUdpPortView = v.findViewById(R.id.etUdpPort);
                        EditText etUdpPort = (EditText) etUdpPortView;

                        // Load settings
                        String savedUdpPort = prefs.getString("custom_udp_port", "5500");
                        // The port is kept and shown as a string with "5500" as the default;
                        // nothing here checks that it is numeric.
                        etUdpPort.setText(savedUdpPort != null ? savedUdpPort : "5500");

                        builder.setView(v);
                        // ExportFormatListener receives the port field, the preferences and the
                        // activity when Enregistrer is tapped.
                        builder.setPositiveButton("Enregistrer", new ExportFormatListener(etUdpPort, prefs, activityLocal));
                        builder.setNegativeButton("Annuler", null);
                        builder.show();
                    }
                    default -> {
                    }
                }
            }
        }
    }

    /**
     * Lets the caller choose type, for example 0 or 1 for the QR actions; it sets the same fields
     * as the three-argument constructor, with the parameters in a different order.
     */
    public ServerSettingsClickListener(String protocol, String port, MainActivity activity, int type) {
        this.type = type;
        this.protocol = protocol;
        this.port = port;
        this.activity = activity;
    }
}

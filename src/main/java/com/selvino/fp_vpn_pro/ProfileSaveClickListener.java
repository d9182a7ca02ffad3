/*
 * Handles the confirm button of the profile editor dialog. It reads every editor widget, maps the
 * protocol and transport spinner positions to a protocol key, and builds a new VpnProfile that
 * keeps the settings the editor does not show from the profile being edited. When the share-link
 * switch is on for a non-WireGuard protocol, it parses a pasted vless, vmess, trojan or ss link
 * and overwrites the matching fields. It then saves through the activity's database helper, makes
 * an edited profile the only selected one, and refreshes the activity's list, home state and log.
 */
package com.selvino.fp_vpn_pro;

import android.content.DialogInterface;
import android.util.Base64;
import android.util.Log;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import util.TextHelper;

import java.net.URI;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Holds the dialog's widgets, captured when the dialog is built, and reads them only when the
 * button is pressed, so the saved values are the ones on screen at click time.
 */
public final class ProfileSaveClickListener implements DialogInterface.OnClickListener {
    public final EditText hostInput;
    public final Spinner protocolSpinner;
    public final EditText portInput;
    public final EditText usernameInput;
    /**
     * Its checked state is passed unchanged as the profile's boolean flag argument.
     */
    public final SwitchCompat flagSwitch;
    public final EditText passwordInput;
    public final EditText nameInput;
    public final EditText udpPortInput;
    /**
     * When checked, the xrayInput text becomes the profile's config data and is parsed as a share
     * link; it has no effect at protocol position 3.
     */
    public final SwitchCompat xraySwitch;
    public final Spinner transportSpinner;
    public final EditText headerHostInput;
    public final EditText customInput;
    public final EditText nsInput;
    public final EditText pathInput;
    public final EditText sniInput;
    public final EditText xrayInput;
    public final EditText extraInput;
    public final EditText payloadInput;
    /**
     * Read with getText directly, not through TextHelper.textOf, and used as config data only at
     * protocol position 3.
     */
    public final EditText wireguardInput;
    /**
     * Supplies the database helper and the refresh and log methods called after saving.
     */
    public final MainActivity activity;
    /**
     * When false, the saved profile is made the exclusively selected profile.
     */
    public final boolean isNew;
    /**
     * Profile being edited, or null for a new one; its id and the settings the editor does not
     * show are carried over.
     */
    public final VpnProfile profile;

    /**
     * Only stores the widgets and the activity; nothing is read until onClick.
     */
    public ProfileSaveClickListener(
            EditText nameInput,
            Spinner protocolSpinner,
            Spinner transportSpinner,
            VpnProfile profile,
            EditText hostInput,
            EditText portInput,
            EditText usernameInput,
            EditText passwordInput,
            EditText sniInput,
            EditText pathInput,
            EditText payloadInput,
            EditText headerHostInput,
            EditText nsInput,
            EditText udpPortInput,
            EditText extraInput,
            EditText customInput,
            SwitchCompat flagSwitch,
            EditText wireguardInput,
            SwitchCompat xraySwitch,
            EditText xrayInput,
            MainActivity activity,
            boolean isNew) {
        this.nameInput = nameInput;
        this.protocolSpinner = protocolSpinner;
        this.transportSpinner = transportSpinner;
        this.profile = profile;
        this.hostInput = hostInput;
        this.portInput = portInput;
        this.usernameInput = usernameInput;
        this.passwordInput = passwordInput;
        this.sniInput = sniInput;
        this.pathInput = pathInput;
        this.payloadInput = payloadInput;
        this.headerHostInput = headerHostInput;
        this.nsInput = nsInput;
        this.udpPortInput = udpPortInput;
        this.extraInput = extraInput;
        this.customInput = customInput;
        this.flagSwitch = flagSwitch;
        this.wireguardInput = wireguardInput;
        this.xraySwitch = xraySwitch;
        this.xrayInput = xrayInput;
        this.activity = activity;
        this.isNew = isNew;
    }

    /**
     * Works in three stages: widget values and protocol key, then share-link overrides, then save
     * and UI refresh. A link parse failure is logged, and the profile is still saved with the
     * fields set before the failure.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String nameText = TextHelper.textOf(this.nameInput);
        int protocolPosition = this.protocolSpinner.getSelectedItemPosition();
        int transportPosition = this.transportSpinner.getSelectedItemPosition();
        // ssh_direct is the fallback: it remains for protocol 0 with transport 0 and for any
        // position outside 0..6, such as -1 when nothing is selected.
        String protocolKey = "ssh_direct";
        // Protocol position picks the family and transport position the variant. For example,
        // protocol 1 with transport 2 gives vmess_ws, and protocol 1 with transport 0 or any
        // unlisted value gives vless_ws.
        switch (protocolPosition) {
            case 0:
                if (transportPosition == 1) {
                    protocolKey = "ssh_ws";
                } else if (transportPosition == 2) {
                    protocolKey = "ssh_ssl";
                } else if (transportPosition == 3) {
                    protocolKey = "ssh_wss";
                }
                break;
            case 1:
                if (transportPosition == 1) {
                    protocolKey = "vless_reality";
                } else if (transportPosition == 2) {
                    protocolKey = "vmess_ws";
                } else if (transportPosition == 3) {
                    protocolKey = "trojan_ws";
                } else {
                    protocolKey = "vless_ws";
                }
                break;
            case 2:
                // An ss:// link gives shadowsocks_ws (below), which the editor shows as transport 1.
                protocolKey = transportPosition == 1 ? "shadowsocks_ws" : "shadowsocks";
                break;
            case 3:
                // Position 3 ignores the transport spinner and also leaves host, port, username
                // and password null below.
                protocolKey = "wireguard";
                break;
            case 4:
                // udp_custom takes its custom value from the port field instead of customInput,
                // below.
                protocolKey = "udp_custom";
                break;
            case 5:
                if (transportPosition == 1) {
                    protocolKey = "slowdns_ssl";
                } else if (transportPosition == 2) {
                    protocolKey = "slowdns_socks";
                } else if (transportPosition == 3) {
                    protocolKey = "slowdns_wss";
                } else {
                    protocolKey = "slowdns_ssh";
                }
                break;
            case 6:
                protocolKey = transportPosition == 1 ? "custom_proxy_http" : "custom_proxy";
                break;
            default:
                break;
        }

        VpnProfile existing = this.profile;
        String profileId;
        // A fresh UUID is used when there is no profile or it has no id, so an edit keeps its id
        // while a new profile gets a new one.
        if (existing == null || (profileId = existing.getId()) == null) {
            profileId = UUID.randomUUID().toString();
        }
        String profileName = nameText.length() == 0 ? "Config Personnelle" : nameText;
        String host = protocolPosition == 3 ? null : TextHelper.textOf(this.hostInput);
        // The text is trimmed and then parsed. Empty or non-numeric text, or a number too large
        // for int, yields null instead of an exception.
        Integer port = protocolPosition == 3 ? null : StringsKt.toIntOrNull(StringsKt.trim(this.portInput.getText().toString()).toString());
        String username = protocolPosition == 3 ? null : TextHelper.textOf(this.usernameInput);
        String password = protocolPosition == 3 ? null : TextHelper.textOf(this.passwordInput);
        String sniText = TextHelper.textOf(this.sniInput);
        // Optional text fields with empty text are saved as null, not as empty strings.
        String sni = sniText.length() > 0 ? sniText : null;
        String pathText = TextHelper.textOf(this.pathInput);
        String path = pathText.length() > 0 ? pathText : null;
        String payloadText = TextHelper.textOf(this.payloadInput);
        String payload = payloadText.length() > 0 ? payloadText : null;
        String headerHostText = TextHelper.textOf(this.headerHostInput);
        String headerHost = headerHostText.length() > 0 ? headerHostText : null;
        String nsText = TextHelper.textOf(this.nsInput);
        String ns = nsText.length() > 0 ? nsText : null;
        String udpPortText = TextHelper.textOf(this.udpPortInput);
        String udpPort = udpPortText.length() > 0 ? udpPortText : null;
        String extraText = TextHelper.textOf(this.extraInput);
        String extra = extraText.length() > 0 ? extraText : null;
        String custom;
        // For udp_custom the raw port text is stored as custom and kept even when empty, while
        // port above holds its parsed number. For example, port text 5500 gives port 5500 and
        // custom "5500".
        if (protocolKey.equals("udp_custom")) {
            custom = TextHelper.textOf(this.portInput);
        } else {
            custom = TextHelper.textOf(this.customInput);
            if (custom.length() <= 0) {
                custom = null;
            }
        }
        boolean flag = this.flagSwitch.isChecked();
        // Config data comes from the WireGuard field at position 3, otherwise from the link field
        // when the share-link switch is on, and is null in all other cases.
        String configInput = protocolPosition == 3
                ? this.wireguardInput.getText().toString()
                : (this.xraySwitch.isChecked() ? TextHelper.textOf(this.xrayInput) : null);
        // Values the editor does not expose are copied from the existing profile and default to
        // false or null for a new one.
        boolean imported = existing != null ? existing.isImported() : false;
        boolean locked = existing != null ? existing.isLocked() : false;
        String expiryDate = existing != null ? existing.getExpiryDate() : null;
        String lockedHwid = existing != null ? existing.getLockedHwid() : null;
        String description = existing != null ? existing.getDescription() : null;
        boolean selected = existing != null ? existing.isSelected() : false;
        boolean hideStats = existing != null ? existing.getHideStats() : false;
        boolean useSni = existing != null ? existing.getUseSni() : false;
        boolean useCdn = existing != null ? existing.getUseCdn() : false;
        boolean useTls = existing != null ? existing.getUseTls() : false;
        // Default-argument constructor: the mask leaves the remaining parameters at their defaults
        VpnProfile savedProfile = new VpnProfile(
                profileId, profileName, AccountType.PERSONAL,
                username, password, host, port,
                sni, path, headerHost, ns, udpPort, custom, extra, payload,
                flag, protocolKey, configInput,
                selected, imported, hideStats, useSni, useCdn, useTls, null,
                expiryDate, lockedHwid, locked, description, null, 0, 1627389952, null);

        // Fill the profile from a pasted share link
        if (protocolPosition != 3 && this.xraySwitch.isChecked()) {
            // Link parsing works on the profile just built, so link values override the editor
            // fields; a null or blank link leaves the editor values as they are.
            String configData = savedProfile.getConfigData();
            if (configData != null && !StringsKt.isBlank(configData)) {
                // Scheme tests ignore case and run vless, vmess, trojan, then ss. Text with any
                // other prefix saves the profile with the editor values only.
                String link = StringsKt.trim(savedProfile.getConfigData()).toString();
                try {
                    if (!StringsKt.startsWith(link, "vless://", true)) {
                        if (!StringsKt.startsWith(link, "vmess://", true)) {
                            if (StringsKt.startsWith(link, "trojan://", true)) {
                                // In a trojan link the user-info part is the password, the port
                                // defaults to 443 when the URI has none, and TLS is always turned
                                // on.
                                savedProfile.setProtocolKey("trojan_ws");
                                URI trojanUri = new URI(link);
                                String trojanUserInfo = trojanUri.getUserInfo();
                                savedProfile.setPassword(trojanUserInfo != null ? trojanUserInfo : "");
                                String trojanHost = trojanUri.getHost();
                                savedProfile.setHost(trojanHost != null ? trojanHost : "");
                                savedProfile.setPort(Integer.valueOf(trojanUri.getPort() != -1 ? trojanUri.getPort() : 443));
                                String trojanQuery = trojanUri.getQuery();
                                String trojanQueryText = trojanQuery != null ? trojanQuery : "";
                                LinkedHashMap<String, String> trojanParams = MainActivity.parseQueryToMap(trojanQueryText);
                                // sni falls back to the peer parameter and stays null if neither
                                // is present.
                                String trojanSni = trojanParams.get("sni");
                                if (trojanSni == null) {
                                    trojanSni = trojanParams.get("peer");
                                }
                                savedProfile.setSni(trojanSni);
                                String trojanPath = trojanParams.get("path");
                                if (trojanPath == null) {
                                    trojanPath = "/";
                                }
                                savedProfile.setPath(trojanPath);
                                savedProfile.setHeaderHost(trojanParams.get("host"));
                                savedProfile.setUseTls(true);
                                String trojanType = trojanParams.get("type");
                                if (trojanType == null) {
                                    trojanType = "tcp";
                                }
                                Locale locale = Locale.getDefault();
                                // Lowercased with the default locale; for example, type=WS becomes
                                // ws.
                                String trojanTransport = trojanType.toLowerCase(locale);
                                savedProfile.setTransport(trojanTransport);
                                String fragment = trojanUri.getFragment();
                                if (fragment == null) {
                                    fragment = "";
                                }
                                // A non-empty, URL-decoded fragment replaces the editor name; for
                                // example, #My%20Server becomes My Server.
                                if (fragment.length() > 0) {
                                    String trojanName = URLDecoder.decode(fragment, "UTF-8");
                                    savedProfile.setName(trojanName);
                                }
                            } else if (StringsKt.startsWith(link, "ss://", true)) {
                                savedProfile.setProtocolKey("shadowsocks_ws");
                                String ssBody = link.substring(5);
                                int atIndex = StringsKt.indexOf(ssBody, '@', 0, false);
                                if (atIndex != -1) {
                                    String encodedCredentials = ssBody.substring(0, atIndex);
                                    // Bad base64 throws IllegalArgumentException, which the catch
                                    // below handles.
                                    byte[] credentialBytes = Base64.decode(encodedCredentials, Base64.DEFAULT);
                                    // The decoded credentials are split on colons, and the first
                                    // two pieces become username and password. For example,
                                    // chacha20:pw gives username chacha20 and password pw; fewer
                                    // than two pieces leave the editor values.
                                    List credentials = StringsKt.split(new String(credentialBytes, Charsets.UTF_8), new String[]{":"}, false, 0);
                                    if (credentials.size() >= 2) {
                                        savedProfile.setUsername((String) credentials.get(0));
                                        savedProfile.setPassword((String) credentials.get(1));
                                    }
                                    String serverPart = ssBody.substring(atIndex + 1);
                                    int hashIndex = StringsKt.indexOf(serverPart, '#', 0, false);
                                    String hostPort;
                                    if (hashIndex != -1) {
                                        hostPort = serverPart.substring(0, hashIndex);
                                    } else {
                                        hostPort = serverPart;
                                    }
                                    // Host and port need a colon. For example, host:8388 gives
                                    // port 8388 and a non-numeric port gives 443; without a colon,
                                    // the editor host and port stay.
                                    int colonIndex = StringsKt.indexOf(hostPort, ':', 0, false);
                                    if (colonIndex != -1) {
                                        String ssHost = hostPort.substring(0, colonIndex);
                                        savedProfile.setHost(ssHost);
                                        String ssPortText = hostPort.substring(colonIndex + 1);
                                        Integer ssPort = StringsKt.toIntOrNull(ssPortText);
                                        savedProfile.setPort(ssPort != null ? ssPort : 443);
                                    }
                                    savedProfile.setTransport("tcp");
                                    // The plugin check scans the whole link, so plugin=v2ray or
                                    // plugin=obfs anywhere in it switches the transport to ws.
                                    if (StringsKt.contains(link, "plugin=v2ray", true) || StringsKt.contains(link, "plugin=obfs", true)) {
                                        savedProfile.setTransport("ws");
                                    }
                                    if (hashIndex != -1) {
                                        String encodedName = serverPart.substring(hashIndex + 1);
                                        String ssName = URLDecoder.decode(encodedName, "UTF-8");
                                        savedProfile.setName(ssName);
                                    }
                                }
                            }
                        } else {
                            savedProfile.setProtocolKey("vmess_ws");
                            String encodedVmess = link.substring(8);
                            byte[] vmessBytes = Base64.decode(encodedVmess, Base64.DEFAULT);
                            JSONObject vmessJson = new JSONObject(new String(vmessBytes, Charsets.UTF_8));
                            savedProfile.setHost(vmessJson.optString("add"));
                            savedProfile.setPort(Integer.valueOf(vmessJson.optInt("port", 443)));
                            savedProfile.setUsername(vmessJson.optString("id"));
                            savedProfile.setPath(vmessJson.optString("path", "/"));
                            savedProfile.setHeaderHost(vmessJson.optString("host"));
                            savedProfile.setSni(vmessJson.optString("sni"));
                            // TLS is on when tls is the string "tls" or the number 1; for example,
                            // "tls":"" leaves it off.
                            savedProfile.setUseTls(Intrinsics.areEqual(vmessJson.optString("tls"), "tls") || vmessJson.optInt("tls", 0) == 1);
                            String vmessNet = vmessJson.optString("net", "tcp");
                            Locale locale = Locale.getDefault();
                            String vmessTransport = vmessNet.toLowerCase(locale);
                            savedProfile.setTransport(vmessTransport);
                            String vmessName = vmessJson.optString("ps");
                            // ps renames the profile only when it is non-empty.
                            if (vmessName.length() > 0) {
                                savedProfile.setName(vmessName);
                            }
                        }
                    } else {
                        // Starts as vless_reality and becomes vless_ws only for security=tls. The
                        // user-info part is stored as username, and the port defaults to 443.
                        savedProfile.setProtocolKey("vless_reality");
                        URI vlessUri = new URI(link);
                        String vlessUserInfo = vlessUri.getUserInfo();
                        savedProfile.setUsername(vlessUserInfo != null ? vlessUserInfo : "");
                        String vlessHost = vlessUri.getHost();
                        savedProfile.setHost(vlessHost != null ? vlessHost : "");
                        savedProfile.setPort(Integer.valueOf(vlessUri.getPort() != -1 ? vlessUri.getPort() : 443));
                        String vlessQuery = vlessUri.getQuery();
                        if (vlessQuery == null) {
                            vlessQuery = "";
                        }
                        LinkedHashMap<String, String> vlessParams = MainActivity.parseQueryToMap(vlessQuery);
                        String vlessSni = vlessParams.get("sni");
                        if (vlessSni == null) {
                            vlessSni = vlessParams.get("peer");
                        }
                        savedProfile.setSni(vlessSni);
                        // The public key comes from pbk or publickey. The short id comes from sid
                        // or shortId and is stored in the ns field, while flow is stored in
                        // payload.
                        String publicKey = vlessParams.get("pbk");
                        if (publicKey == null) {
                            publicKey = vlessParams.get("publickey");
                        }
                        savedProfile.setPubkey(publicKey);
                        String shortId = vlessParams.get("sid");
                        if (shortId == null) {
                            shortId = vlessParams.get("shortId");
                        }
                        savedProfile.setNs(shortId);
                        String vlessPath = vlessParams.get("path");
                        if (vlessPath == null) {
                            vlessPath = "/";
                        }
                        savedProfile.setPath(vlessPath);
                        savedProfile.setHeaderHost(vlessParams.get("host"));
                        savedProfile.setPayload(vlessParams.get("flow"));
                        String vlessType = vlessParams.get("type");
                        if (vlessType == null) {
                            vlessType = "tcp";
                        }
                        Locale locale = Locale.getDefault();
                        String vlessTransport = vlessType.toLowerCase(locale);
                        savedProfile.setTransport(vlessTransport);
                        String security = vlessParams.get("security");
                        if (security == null) {
                            security = "";
                        }
                        // security is matched ignoring case. When the parameter is missing from
                        // the parsed map, the raw link is searched for security=tls or
                        // security=reality instead.
                        if (security.equalsIgnoreCase("tls")) {
                            savedProfile.setProtocolKey("vless_ws");
                            savedProfile.setUseTls(true);
                        } else if (security.equalsIgnoreCase("reality")) {
                            savedProfile.setUseTls(true);
                        } else {
                            savedProfile.setUseTls(StringsKt.contains(link, "security=tls", true) || StringsKt.contains(link, "security=reality", true));
                        }
                        String vlessFragment = vlessUri.getFragment();
                        if (vlessFragment == null) {
                            vlessFragment = "";
                        }
                        if (vlessFragment.length() > 0) {
                            String vlessName = URLDecoder.decode(vlessFragment, "UTF-8");
                            savedProfile.setName(vlessName);
                        }
                    }
                } catch (Exception e) {
                    // Any error from base64, JSON, URI or URL decoding lands here; fields already
                    // set on savedProfile before the error stay set.
                    Log.e("MainActivity", "Failed to parse link: " + e.getMessage(), e);
                }
            }
        }

        MainActivity mainActivity = this.activity;
        ProfileDatabaseHelper profileDatabaseHelper = mainActivity.dbHelper;
        // Saving happens whether or not link parsing succeeded.
        profileDatabaseHelper.saveProfile(savedProfile);
        // Only when isNew is false does the saved id become the single selected profile; otherwise
        // selection stays as copied above.
        if (!this.isNew) {
            ProfileDatabaseHelper selectionHelper = mainActivity.dbHelper;
            selectionHelper.selectProfileExclusively(savedProfile.getId());
        }
        // The list and home screen are refreshed after the write, and the log line shows the final
        // name, which a link fragment or ps may have replaced.
        mainActivity.refreshProfilesList();
        mainActivity.refreshHomeState();
        mainActivity.updateLogs("[Profil] Enregistré : " + savedProfile.getName());
    }
}

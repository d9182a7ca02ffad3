/*
 * Handles two kinds of taps, fixed by the constructor that built the listener. The group form
 * (kind 0) makes a protocol group active, clears tweak choices, derives the concrete protocol key
 * from that group's saved options, refreshes the home screen and closes the activity's dialog. The
 * server form (kind 1) saves the chosen server and marks every tweak name listed for that server's
 * host as notified. It then points a matching VPN profile at the server and makes it the only
 * selected one. Finally it refreshes the selector and home state, closes the picker and fetches
 * tweaks.
 */
package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;

import com.google.gson.Gson;

import androidx.appcompat.app.AlertDialog;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SelectionClickListener implements View.OnClickListener {
    /**
     * 0 means a protocol group row and 1 a server row. target and extra hold either the group key
     * and name, or the ServerItem and the picker dialog.
     */
    public final int kind;
    public final Object target;
    public final SharedPreferences prefs;
    public final MainActivity activity;
    public final Object extra;

    /**
     * The server form sets kind 1 and is used with a picker entry whose dialog is closed once the
     * choice is saved.
     */
    public SelectionClickListener(ServerItem serverItem, SharedPreferences sharedPreferences, MainActivity mainActivity, AlertDialog alertDialog) {
        this.kind = 1;
        this.target = serverItem;
        this.prefs = sharedPreferences;
        this.activity = mainActivity;
        this.extra = alertDialog;
    }

    @Override
    public final void onClick(View v) {
        String protocolKey;
        int mode = this.kind;
        final MainActivity mainActivity = this.activity;
        Object obj = this.target;
        SharedPreferences sharedPreferences = this.prefs;
        Object extra = this.extra;
        switch (mode) {
            case 0:
                final String groupKey = (String) obj;
                final String groupName = (String) extra;
                String host = StringsKt.split(StringsKt.replace(StringsKt.replace(StringsKt.trim(mainActivity.buildServerUrl()).toString(), "http://", "", false), "https://", "", false), new String[]{"/"}, false, 0).get(0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("active_protocol_group", groupKey);
                // Switching groups drops any saved tweak choice, both the global key and the one
                // scoped to the current host.
                editor.remove("selected_tweak_json");
                // With a blank host the scoped key would be just the prefix, so that removal is
                // skipped.
                if (!StringsKt.isBlank(host)) {
                    editor.remove("selected_tweak_json_" + host);
                }
                editor.apply();
                ProfileDatabaseHelper profileDatabaseHelper = mainActivity.dbHelper;
                if (profileDatabaseHelper == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dbHelper");
                    throw null;
                }
                // The selected profile's tweak name is cleared and saved as well, so the profile
                // and the preferences agree that no tweak is chosen. With no selected profile,
                // nothing is saved.
                VpnProfile selectedProfile = profileDatabaseHelper.loadSelectedProfile();
                if (selectedProfile != null) {
                    selectedProfile.setTweakName(null);
                    ProfileDatabaseHelper profileDatabaseHelper2 = mainActivity.dbHelper;
                    if (profileDatabaseHelper2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("dbHelper");
                        throw null;
                    }
                    profileDatabaseHelper2.saveProfile(selectedProfile);
                }
                // Maps the group to one concrete protocol key. An unknown group key, including an
                // empty one, falls back to ssh_direct.
                switch (groupKey) {
                    case "slowdns":
                        String slowDnsProtocol = sharedPreferences.getString("custom_slowdns_protocol", "Over SSH");
                        if (slowDnsProtocol != null) {
                            // Only an exact "Over SSL", "Over WSS" or "Over SOCKS" picks its
                            // variant, because equals decides the match. Any other text, including
                            // the stored default, becomes slowdns_ssh.
                            switch (slowDnsProtocol.hashCode()) {
                                case 592176320:
                                    if (slowDnsProtocol.equals("Over SSL")) {
                                        protocolKey = "slowdns_ssl";
                                        break;
                                    }
                                    protocolKey = "slowdns_ssh";
                                    break;
                                case 592180171:
                                    if (slowDnsProtocol.equals("Over WSS")) {
                                        protocolKey = "slowdns_wss";
                                        break;
                                    }
                                    protocolKey = "slowdns_ssh";
                                    break;
                                case 2145635043:
                                    if (slowDnsProtocol.equals("Over SOCKS")) {
                                        protocolKey = "slowdns_socks";
                                        break;
                                    }
                                    protocolKey = "slowdns_ssh";
                                    break;
                                default:
                                    protocolKey = "slowdns_ssh";
                                    break;
                            }
                        } else {
                            protocolKey = "slowdns_ssh";
                        }
                        break;
                    case "ssh":
                        boolean sniChecked = sharedPreferences.getBoolean("custom_sni_checked_ssh", false);
                        boolean payloadChecked = sharedPreferences.getBoolean("custom_payload_checked_ssh", false);
                        // A checked payload gives ssh_ws whether or not SNI is checked. SNI alone
                        // gives ssh_ssl, and neither gives ssh_direct.
                        if (sniChecked && payloadChecked) {
                            protocolKey = "ssh_ws";
                        } else if (payloadChecked) {
                            protocolKey = "ssh_ws";
                        } else if (sniChecked) {
                            protocolKey = "ssh_ssl";
                        } else {
                            protocolKey = "ssh_direct";
                        }
                        break;
                    case "xray":
                        String xrayProtocol = sharedPreferences.getString("custom_xray_protocol", "VLESS Reality");
                        if (xrayProtocol != null) {
                            // Only "VMess WS", "Trojan WS" and "VLESS WS" choose another key.
                            // Every other value, the default included, ends as vless_reality.
                            switch (xrayProtocol.hashCode()) {
                                case -2117618482:
                                    if (xrayProtocol.equals("VMess WS")) {
                                        protocolKey = "vmess_ws";
                                        break;
                                    }
                                    protocolKey = "vless_reality";
                                    break;
                                case -1829161386:
                                    if (xrayProtocol.equals("Trojan WS")) {
                                        protocolKey = "trojan_ws";
                                        break;
                                    }
                                    protocolKey = "vless_reality";
                                    break;
                                case 343206317:
                                    if (xrayProtocol.equals("VLESS WS")) {
                                        protocolKey = "vless_ws";
                                        break;
                                    }
                                    protocolKey = "vless_reality";
                                    break;
                                case 1881982463:
                                    xrayProtocol.equals("VLESS Reality");
                                    protocolKey = "vless_reality";
                                    break;
                                default:
                                    protocolKey = "vless_reality";
                                    break;
                            }
                        } else {
                            protocolKey = "vless_reality";
                        }
                        break;
                    case "udp_custom":
                        protocolKey = "udp_custom";
                        break;
                    default:
                        protocolKey = "ssh_direct";
                }
                // Saved in its own apply after the editor above. For example, group xray with
                // nothing stored saves vless_reality.
                sharedPreferences.edit().putString("active_protocol_key", protocolKey).apply();
                mainActivity.refreshHomeState();
                mainActivity.updateLogs("[Protocole] Groupe sélectionné : " + groupName + " (" + protocolKey + ")");
                // Closes whatever dialog the activity tracks and clears the field, so a later
                // check of mainActivity.dialog sees no open dialog.
                AlertDialog alertDialog = mainActivity.dialog;
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                mainActivity.dialog = null;
                break;
            default:
                ServerItem serverItem = (ServerItem) obj;
                AlertDialog pickerDialog = (AlertDialog) extra;
                int serverIndex = serverItem.index;
                String ip = serverItem.address;
                SharedPreferences.Editor editorEdit = sharedPreferences.edit();
                // Index 0 stores no IP and removes any old one. Any other index saves both the
                // index and the item's address.
                if (serverIndex == 0) {
                    editorEdit.putInt("selected_server_index", 0).remove("selected_server_ip");
                } else {
                    editorEdit.putInt("selected_server_index", serverIndex).putString("selected_server_ip", ip);
                }
                editorEdit.apply();
                String tweakHost;
                // Index 0 takes its host from a fixed Base64 constant that is decoded and
                // reversed, falling back to empty if that fails. Other servers use their address
                // cut down to the host, as in the group branch.
                if (serverIndex == 0) {
                    try {
                        byte[] bytes = Base64.decode("bW9jLmFyZWxhcGYuMW5wdg==", 0);
                        Intrinsics.checkNotNull(bytes);
                        tweakHost = new StringBuilder(new String(bytes, Charsets.UTF_8)).reverse().toString();
                    } catch (Exception ignored) {
                        tweakHost = "";
                    }
                } else {
                    tweakHost = StringsKt.split(StringsKt.replace(StringsKt.replace(StringsKt.trim(ip).toString(), "http://", "", false), "https://", "", false), new String[]{"/"}, false, 0).get(0);
                }
                // Reads the tweaks cached for this host as a JSON array. A missing entry reads as
                // an empty array, so no names are added.
                String tweaksJson = sharedPreferences.getString("server_tweaks_json_" + tweakHost, "[]");
                if (tweaksJson == null) {
                    tweaksJson = "[]";
                }
                // Any parse or cast failure is swallowed and leaves notified_tweak_names
                // unchanged. This covers malformed JSON, a null result and an entry that is not a
                // map.
                try {
                    List list = (List) new Gson().fromJson(tweaksJson, new TweakMapListTypeToken().getType());
                    Intrinsics.checkNotNullExpressionValue(list, "fromJson(...)");
                    Set<String> stringSet = sharedPreferences.getStringSet("notified_tweak_names", SetsKt.emptySet());
                    // The stored set is copied before adding, because the set returned by
                    // getStringSet must not be modified. The copy keeps the old names and adds
                    // only new ones.
                    Set<String> linkedHashSet = stringSet != null ? new LinkedHashSet(stringSet) : new LinkedHashSet();
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        Object nameValue = ((Map) it.next()).get("name");
                        // Entries without a string name are skipped, so a map with name 5, or with
                        // no name, adds nothing.
                        String tweakName = nameValue instanceof String ? (String) nameValue : null;
                        if (tweakName != null) {
                            linkedHashSet.add(tweakName);
                        }
                    }
                    sharedPreferences.edit().putStringSet("notified_tweak_names", linkedHashSet).apply();
                } catch (Exception ignored) {
                }
                ProfileDatabaseHelper profileDatabaseHelper3 = mainActivity.dbHelper;
                if (profileDatabaseHelper3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dbHelper");
                    throw null;
                }
                List<VpnProfile> profiles = profileDatabaseHelper3.loadAllProfiles();
                Iterator<VpnProfile> profileIterator = profiles.iterator();
                // Finds the first profile whose server index matches. obj ends as null when none
                // does.
                while (true) {
                    if (!profileIterator.hasNext()) {
                        obj = null;
                        break;
                    }
                    obj = profileIterator.next();
                    if (((VpnProfile) obj).getServerIndex() == serverIndex) {
                        break;
                    }
                }
                VpnProfile matchedProfile = (VpnProfile) obj;
                // With no match, a lone FP_VPN profile is adopted and moved to this server. With
                // two or more profiles, or a lone profile of another type, nothing is adopted.
                if (matchedProfile == null && profiles.size() == 1 && profiles.get(0).getType() == AccountType.FP_VPN) {
                    matchedProfile = profiles.get(0);
                    matchedProfile.setServerIndex(serverIndex);
                }
                if (matchedProfile != null) {
                    // Index 0 replaces the address with the same decoded host used for the tweak
                    // lookup, so a failed decode leaves the profile with an empty host.
                    if (serverIndex == 0) {
                        try {
                            byte[] bytes2 = Base64.decode("bW9jLmFyZWxhcGYuMW5wdg==", 0);
                            Intrinsics.checkNotNull(bytes2);
                            ip = new StringBuilder(new String(bytes2, Charsets.UTF_8)).reverse().toString();
                        } catch (Exception ignored) {
                            ip = "";
                        }
                    }
                    matchedProfile.setHost(ip);
                    for (VpnProfile profile : profiles) {
                        // Selection is matched by id, so only profiles sharing the matched id end
                        // up selected. Every profile, changed or not, is saved once.
                        profile.setSelected(Intrinsics.areEqual(profile.getId(), matchedProfile.getId()));
                        if (Intrinsics.areEqual(profile.getId(), matchedProfile.getId())) {
                            // The matched object already has the new host. This copies that host
                            // and the index onto any profile in this list that shares its id.
                            profile.setHost(matchedProfile.getHost());
                            profile.setServerIndex(serverIndex);
                        }
                        ProfileDatabaseHelper profileDatabaseHelper4 = mainActivity.dbHelper;
                        if (profileDatabaseHelper4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("dbHelper");
                            throw null;
                        }
                        profileDatabaseHelper4.saveProfile(profile);
                    }
                } else {
                    // No profile fits this server, so every selected profile is deselected, and
                    // only those profiles are saved.
                    Iterator<VpnProfile> selectedIterator = profiles.iterator();
                    while (selectedIterator.hasNext()) {
                        VpnProfile profile = selectedIterator.next();
                        if (profile.isSelected()) {
                            profile.setSelected(false);
                            ProfileDatabaseHelper profileDatabaseHelper5 = mainActivity.dbHelper;
                            if (profileDatabaseHelper5 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("dbHelper");
                                throw null;
                            }
                            profileDatabaseHelper5.saveProfile(profile);
                        }
                    }
                }
                // The selector and home screen are refreshed after all the preference and profile
                // writes above, and then tweaks are fetched for the newly chosen server.
                mainActivity.updateServerSelector();
                pickerDialog.dismiss();
                mainActivity.refreshHomeState();
                mainActivity.fetchServerTweaks();
                break;
        }
    }

    /**
     * The group form sets kind 0, with the group key as target and its display name as extra.
     * ProtocolGroupAdapter uses it for each row.
     */
    public SelectionClickListener(MainActivity mainActivity, SharedPreferences sharedPreferences, String groupKey, String groupName) {
        this.kind = 0;
        this.activity = mainActivity;
        this.prefs = sharedPreferences;
        this.target = groupKey;
        this.extra = groupName;
    }
}

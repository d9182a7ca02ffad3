/*
 * Handles the confirm click of an export dialog. It reads the dialog's fields and switches, builds
 * an ordered map describing the chosen VPN profiles, and encrypts that map. The result then goes
 * either straight to the activity's export dialog or through ApiClient.registerConfigExport first.
 * A single profile is flattened into the top-level map, while any other count goes under a
 * profiles list, each entry built by the same field-by-field steps. Credentials come from the
 * stored database copy of each profile when one matches by id, with fallbacks to preferences.
 * Optional deadline and import-limit settings add a random config id, and that id is what sends
 * the export through the server path.
 */
package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.regex.Pattern;

import androidx.appcompat.app.AlertDialog;
import util.TextHelper;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ProfileExporter implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText deadlineField;
    public final SwitchCompat deadlineSwitch;
    /**
     * Mutable holder shared with the code that built this listener; its element is read and cast
     * to Date only at click time and passed to encryptConfig.
     */
    public final Ref.ObjectRef exportState;
    public final EditText maxImportsField;
    public final SwitchCompat maxImportsSwitch;
    public final EditText nameField;
    public final EditText passwordField;
    public final EditText pinField;
    /**
     * Profiles to export, each cast to VpnProfile; exactly one gives the flat layout, any other
     * count (zero included) gives the isMulti layout.
     */
    public final ArrayList profiles;
    public final SwitchCompat autoSwitch;
    public final EditText descriptionField;
    public final SwitchCompat passwordSwitch;
    public final SwitchCompat pinSwitch;
    /**
     * Dismissed on the local-export path; on the server path it is handed to UiResultCallback
     * instead and left open here.
     */
    public final AlertDialog dialog;

    /**
     * Only stores references; nothing is read from the views until onClick, so their contents at
     * click time are what gets exported.
     */
    public ProfileExporter(
            Ref.ObjectRef exportState,
            EditText nameField,
            EditText descriptionField,
            EditText passwordField,
            EditText pinField,
            EditText deadlineField,
            EditText maxImportsField,
            SwitchCompat passwordSwitch,
            SwitchCompat autoSwitch,
            SwitchCompat pinSwitch,
            SwitchCompat deadlineSwitch,
            SwitchCompat maxImportsSwitch,
            MainActivity activity,
            AlertDialog dialog,
            ArrayList profiles) {
        this.nameField = nameField;
        this.descriptionField = descriptionField;
        this.passwordSwitch = passwordSwitch;
        this.passwordField = passwordField;
        this.autoSwitch = autoSwitch;
        this.pinSwitch = pinSwitch;
        this.pinField = pinField;
        this.activity = activity;
        this.deadlineSwitch = deadlineSwitch;
        this.deadlineField = deadlineField;
        this.maxImportsSwitch = maxImportsSwitch;
        this.maxImportsField = maxImportsField;
        this.profiles = profiles;
        this.exportState = exportState;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Ref.ObjectRef stateHolder = this.exportState;
        String trimmedText = TextHelper.textOf(this.nameField);
        // An empty trimmed name gives the file name profil, while trimmedText keeps the empty
        // value so the server path can tell no name was typed.
        String fileName = trimmedText.length() > 0 ? trimmedText : "profil";
        String trimmedText2 = TextHelper.textOf(this.descriptionField);
        // The lock password is taken untrimmed and only when its switch is on, otherwise null, and
        // is passed as is to encryptConfig.
        String obj = this.passwordSwitch.isChecked() ? this.passwordField.getText().toString() : null;
        boolean isChecked = this.autoSwitch.isChecked();
        boolean isChecked2 = this.pinSwitch.isChecked();
        // The PIN is read only when its switch is on; an empty PIN becomes null in the
        // encryptConfig call, and the switch state is passed separately.
        String trimmedText3 = isChecked2 ? TextHelper.textOf(this.pinField) : null;
        MainActivity mainActivity2 = this.activity;
        // Mode 0 is the private mode; this preferences file also supplies the selected server,
        // synced account names and stored UUIDs below.
        SharedPreferences prefs = mainActivity2.getSharedPreferences("fp_vpn_prefs", 0);
        // Checked before any map building, so an enabled lock with empty text ends with a toast
        // and no export; a password of only spaces passes because the text is not trimmed.
        if (this.passwordSwitch.isChecked() && (obj == null || obj.length() == 0)) {
            mainActivity2.showToast(0, "Le mot de passe de verrouillage est requis.");
            return;
        }
        // LinkedHashMap keeps insertion order, and a later put of an existing key such as username
        // replaces the value while keeping its first position.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        // Becomes 1 when a positive deadline or import limit is stored, which later adds
        // config_uuid.
        int i = 0;
        SwitchCompat switchCompat = this.deadlineSwitch;
        // Switch and field may both be null; the deadline is used only when the switch exists and
        // is checked.
        if (switchCompat != null && switchCompat.isChecked()) {
            EditText editText = this.deadlineField;
            Long minutes = null;
            Editable deadlineText;
            if (editText != null && (deadlineText = editText.getText()) != null) {
                String deadlineString = deadlineText.toString();
                String digits = deadlineString != null ? StringsKt.trim(deadlineString).toString() : null;
                if (digits != null) {
                    app.config.AppUtils.checkRadix(10);
                    int length = digits.length();
                    // Decimal parse; minutes stays null on malformed input or overflow.
                    parse:
                    if (length != 0) {
                        char first = digits.charAt(0);
                        // Digits are accumulated as a negative number so a negative input can
                        // reach Long.MIN_VALUE; unsigned or plus-signed input is bounded by
                        // -Long.MAX_VALUE.
                        long limit = -9223372036854775807L;
                        int index;
                        boolean negative;
                        // A first char below '0' must be a sign followed by more text, so a lone +
                        // or - or any other leading symbol leaves minutes null; a letter first
                        // goes to the loop and fails at Character.digit.
                        if (Intrinsics.compare(first, 48) < 0) {
                            if (length == 1) {
                                break parse;
                            }
                            if (first == '+') {
                                index = 1;
                                negative = false;
                            } else if (first == '-') {
                                limit = Long.MIN_VALUE;
                                index = 1;
                                negative = true;
                            } else {
                                break parse;
                            }
                        } else {
                            index = 0;
                            negative = false;
                        }
                        long result = 0L;
                        long multiplyLimit = -256204778801521550L;
                        while (index < length) {
                            int digit = Character.digit((int) digits.charAt(index), 10);
                            if (digit < 0) {
                                break parse;
                            }
                            // Overflow guard before multiplying: the first time result drops below
                            // the bound it is tightened once to limit / 10, and dropping below the
                            // tightened bound means the next multiply would overflow.
                            if (result < multiplyLimit) {
                                if (multiplyLimit != -256204778801521550L) {
                                    break parse;
                                }
                                multiplyLimit = limit / 10;
                                if (result < multiplyLimit) {
                                    break parse;
                                }
                            }
                            long scaled = result * 10;
                            // Written as scaled < limit + digit so the check that subtracting the
                            // digit stays within limit cannot itself overflow.
                            if (scaled < limit + digit) {
                                break parse;
                            }
                            result = scaled - digit;
                            index++;
                        }
                        // Example: "90" goes 0, -9, -90, so minutes is 90; "-5" ends with result
                        // -5 and negative true, so minutes is -5.
                        minutes = negative ? result : -result;
                    }
                }
            }
            // Missing, malformed, zero or negative minutes all end at 0 or below and add no
            // deadline.
            long longOrNull = minutes != null ? minutes.longValue() : 0L;
            if (longOrNull > 0) {
                // Stored as an absolute epoch time in milliseconds: 90 minutes adds 90 * 60 * 1000
                // = 5,400,000 ms to the current time.
                linkedHashMap.put("import_deadline_ms", Long.valueOf((longOrNull * 60 * 1000) + System.currentTimeMillis()));
                i = 1;
            }
        }
        SwitchCompat switchCompat2 = this.maxImportsSwitch;
        if (switchCompat2 != null && switchCompat2.isChecked()) {
            int maxImports = 0;
            EditText maxImportsEdit = this.maxImportsField;
            Editable maxImportsText;
            if (maxImportsEdit != null && (maxImportsText = maxImportsEdit.getText()) != null) {
                String obj2 = maxImportsText.toString();
                if (obj2 != null) {
                    String obj3 = StringsKt.trim(obj2).toString();
                    // toIntOrNull gives null for non-numeric or out-of-int-range text; that
                    // becomes 0 and, like any value of 0 or less, adds no limit.
                    Integer numOrNull = obj3 == null ? null : StringsKt.toIntOrNull(obj3);
                    maxImports = numOrNull == null ? 0 : numOrNull.intValue();
                }
            }
            if (maxImports > 0) {
                linkedHashMap.put("max_imports", Integer.valueOf(maxImports));
                i = 1;
            }
        }
        // A fresh random UUID per export, present only when a deadline or limit was stored; the
        // send decision below depends on it.
        if (i != 0) {
            linkedHashMap.put("config_uuid", UUID.randomUUID().toString());
        }
        // Index 0 marks the default server; any other index makes each profile carry the host
        // taken from selected_server_ip.
        int i2 = prefs.getInt("selected_server_index", 0);
        ArrayList arrayList = this.profiles;
        if (arrayList.size() == 1) {
            VpnProfile vpnProfile = (VpnProfile) arrayList.get(0);
            linkedHashMap.put("name", vpnProfile.getName());
            String protocolKey = vpnProfile.getProtocolKey();
            // A missing protocol key is exported as ssh_direct; the other nullable fields are
            // omitted when null, while the four flags below are always written.
            linkedHashMap.put("protocolKey", protocolKey == null ? "ssh_direct" : protocolKey);
            String str = vpnProfile.getHost();
            if (str != null) {
                linkedHashMap.put("host", str);
            }
            Number number = vpnProfile.getPort();
            if (number != null) {
                linkedHashMap.put("port", Integer.valueOf(number.intValue()));
            }
            String username = vpnProfile.getUsername();
            if (username != null) {
                linkedHashMap.put("username", username);
            }
            String password = vpnProfile.getPassword();
            if (password != null) {
                linkedHashMap.put("password", password);
            }
            String sni = vpnProfile.getSni();
            if (sni != null) {
                linkedHashMap.put("sni", sni);
            }
            String payload = vpnProfile.getPayload();
            if (payload != null) {
                linkedHashMap.put("payload", payload);
            }
            String str2 = vpnProfile.getNs();
            if (str2 != null) {
                linkedHashMap.put("ns", str2);
            }
            String str3 = vpnProfile.getPubkey();
            if (str3 != null) {
                linkedHashMap.put("pubkey", str3);
            }
            String str4 = vpnProfile.getHeaderHost();
            if (str4 != null) {
                linkedHashMap.put("headerHost", str4);
            }
            String str5 = vpnProfile.getPath();
            if (str5 != null) {
                linkedHashMap.put("path", str5);
            }
            String str6 = vpnProfile.getProxy();
            if (str6 != null) {
                linkedHashMap.put("proxy", str6);
            }
            linkedHashMap.put("mux", vpnProfile.getMux());
            linkedHashMap.put("useSni", vpnProfile.getUseSni());
            linkedHashMap.put("useCdn", vpnProfile.getUseCdn());
            linkedHashMap.put("useTls", vpnProfile.getUseTls());
            String str7 = vpnProfile.getConfigData();
            if (str7 != null) {
                linkedHashMap.put("configData", str7);
            }
            // Only FP_VPN profiles get isAuto and type; other types carry neither key.
            if (vpnProfile.getType() == AccountType.FP_VPN) {
                linkedHashMap.put("isAuto", Boolean.TRUE);
                linkedHashMap.put("type", "FP_VPN");
            }
            String str8 = vpnProfile.getTweakName();
            if (str8 != null) {
                linkedHashMap.put("tweakName", str8);
            }
            // This check throws before the try block, so an unset dbHelper escapes onClick instead
            // of reaching the export error handler.
            ProfileDatabaseHelper profileDatabaseHelper = mainActivity2.dbHelper;
            if (profileDatabaseHelper == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dbHelper");
                throw null;
            }
            // All stored profiles are loaded and scanned for the first with an equal id
            // (Intrinsics.areEqual also matches two null ids); storedProfile stays null when none
            // match.
            ArrayList loadAllProfiles = profileDatabaseHelper.loadAllProfiles();
            Iterator it = loadAllProfiles.iterator();
            Object storedProfile;
            while (true) {
                if (!it.hasNext()) {
                    storedProfile = null;
                    break;
                }
                storedProfile = it.next();
                if (Intrinsics.areEqual(((VpnProfile) storedProfile).getId(), vpnProfile.getId())) {
                    break;
                }
            }
            VpnProfile vpnProfile2 = (VpnProfile) storedProfile;
            // Username precedence is the stored copy, then the in-memory profile, then the empty
            // string.
            String syncUser = vpnProfile2 != null ? vpnProfile2.getUsername() : null;
            if (syncUser == null) {
                syncUser = vpnProfile.getUsername();
                if (syncUser == null) {
                    syncUser = "";
                }
            }
            // A UUID-shaped username is replaced by the synced account name when one is stored.
            if (Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$").matcher(syncUser).matches()) {
                // Preference keys are tried in the order sync_username, sync_user, username; if
                // none is set the UUID-shaped name is kept.
                String string = prefs.getString("sync_username", null);
                if (string != null) {
                    syncUser = string;
                } else {
                    String string2 = prefs.getString("sync_user", null);
                    if (string2 == null) {
                        String string3 = prefs.getString("username", null);
                        if (string3 != null) {
                            syncUser = string3;
                        }
                    } else {
                        syncUser = string2;
                    }
                }
            }
            // The password follows the same stored-then-in-memory order but may stay null, in
            // which case the earlier password entry is left as it was.
            String syncPass = vpnProfile2 != null ? vpnProfile2.getPassword() : null;
            if (syncPass == null) {
                syncPass = vpnProfile.getPassword();
            }
            // These puts overwrite the username and password written from the profile above and
            // add server_sync_user and server_sync_pass with the same values; an empty name leaves
            // the earlier username entry untouched.
            if (syncUser.length() > 0) {
                linkedHashMap.put("username", syncUser);
                linkedHashMap.put("server_sync_user", syncUser);
            }
            if (syncPass != null) {
                linkedHashMap.put("password", syncPass);
                linkedHashMap.put("server_sync_pass", syncPass);
            }
            // The UUID is looked up per user under uuid_ plus the name, falling back to the global
            // uuid key; a blank result adds nothing.
            String string4 = syncUser.length() > 0 ? prefs.getString("uuid_".concat(syncUser), null) : null;
            if (string4 == null) {
                string4 = prefs.getString("uuid", null);
            }
            if (string4 != null && !StringsKt.isBlank(string4)) {
                linkedHashMap.put("uuid", string4);
            }
            if (i2 == 0) {
                linkedHashMap.put("isServer0", Boolean.TRUE);
            } else {
                linkedHashMap.put("isServer0", Boolean.FALSE);
                String string5 = prefs.getString("selected_server_ip", "");
                if (string5 == null) {
                    string5 = "";
                }
                String str9 = StringsKt.split(StringsKt.replace(StringsKt.replace(StringsKt.trim(string5).toString(), "http://", "", false), "https://", "", false), new String[]{"/"}, false, 0).get(0);
                // An empty host or the literal label Serveur 0 adds no server_sync_host, so the
                // server call then gets a null host.
                if (str9.length() > 0 && !str9.equals("Serveur 0")) {
                    linkedHashMap.put("server_sync_host", str9);
                }
            }
            // An empty dialog description falls back to the profile's own; if that is also empty
            // no description key is written.
            if (trimmedText2.length() <= 0) {
                trimmedText2 = vpnProfile.getDescription();
                if (trimmedText2 == null) {
                    trimmedText2 = "";
                }
            }
            if (trimmedText2.length() > 0) {
                linkedHashMap.put("description", trimmedText2);
            }
        } else {
            // isMulti is always written in this layout; an empty profile list yields an export
            // with an empty profiles array.
            linkedHashMap.put("isMulti", Boolean.TRUE);
            if (trimmedText2.length() > 0) {
                linkedHashMap.put("description", trimmedText2);
            }
            ArrayList arrayList2 = new ArrayList();
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                VpnProfile vpnProfile3 = (VpnProfile) it2.next();
                // Each entry is built by the same steps as the single layout, except its
                // description comes only from the profile and blank ones are skipped.
                LinkedHashMap linkedHashMap2 = new LinkedHashMap();
                linkedHashMap2.put("name", vpnProfile3.getName());
                String protocolKey2 = vpnProfile3.getProtocolKey();
                if (protocolKey2 == null) {
                    protocolKey2 = "ssh_direct";
                }
                linkedHashMap2.put("protocolKey", protocolKey2);
                String str10 = vpnProfile3.getHost();
                if (str10 != null) {
                    linkedHashMap2.put("host", str10);
                }
                Number number2 = vpnProfile3.getPort();
                if (number2 != null) {
                    linkedHashMap2.put("port", Integer.valueOf(number2.intValue()));
                }
                String username2 = vpnProfile3.getUsername();
                if (username2 != null) {
                    linkedHashMap2.put("username", username2);
                }
                String password2 = vpnProfile3.getPassword();
                if (password2 != null) {
                    linkedHashMap2.put("password", password2);
                }
                String sni2 = vpnProfile3.getSni();
                if (sni2 != null) {
                    linkedHashMap2.put("sni", sni2);
                }
                String payload2 = vpnProfile3.getPayload();
                if (payload2 != null) {
                    linkedHashMap2.put("payload", payload2);
                }
                String str11 = vpnProfile3.getNs();
                if (str11 != null) {
                    linkedHashMap2.put("ns", str11);
                }
                String str12 = vpnProfile3.getPubkey();
                if (str12 != null) {
                    linkedHashMap2.put("pubkey", str12);
                }
                String str13 = vpnProfile3.getHeaderHost();
                if (str13 != null) {
                    linkedHashMap2.put("headerHost", str13);
                }
                String str14 = vpnProfile3.getPath();
                if (str14 != null) {
                    linkedHashMap2.put("path", str14);
                }
                String str15 = vpnProfile3.getProxy();
                if (str15 != null) {
                    linkedHashMap2.put("proxy", str15);
                }
                linkedHashMap2.put("mux", vpnProfile3.getMux());
                linkedHashMap2.put("useSni", vpnProfile3.getUseSni());
                linkedHashMap2.put("useCdn", vpnProfile3.getUseCdn());
                linkedHashMap2.put("useTls", vpnProfile3.getUseTls());
                String configData2 = vpnProfile3.getConfigData();
                if (configData2 != null) {
                    linkedHashMap2.put("configData", configData2);
                }
                if (vpnProfile3.getType() == AccountType.FP_VPN) {
                    linkedHashMap2.put("isAuto", Boolean.TRUE);
                    linkedHashMap2.put("type", "FP_VPN");
                }
                String str16 = vpnProfile3.getTweakName();
                if (str16 != null) {
                    linkedHashMap2.put("tweakName", str16);
                }
                String str17 = vpnProfile3.getDescription();
                if (str17 != null && !StringsKt.isBlank(str17)) {
                    linkedHashMap2.put("description", str17);
                }
                // The database is reloaded inside the loop, so exporting n profiles runs
                // loadAllProfiles n times.
                ProfileDatabaseHelper profileDatabaseHelper2 = mainActivity2.dbHelper;
                if (profileDatabaseHelper2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dbHelper");
                    throw null;
                }
                ArrayList loadAllProfiles2 = profileDatabaseHelper2.loadAllProfiles();
                Iterator it3 = loadAllProfiles2.iterator();
                Object storedProfile2;
                while (true) {
                    if (!it3.hasNext()) {
                        storedProfile2 = null;
                        break;
                    }
                    storedProfile2 = it3.next();
                    if (Intrinsics.areEqual(((VpnProfile) storedProfile2).getId(), vpnProfile3.getId())) {
                        break;
                    }
                }
                VpnProfile vpnProfile4 = (VpnProfile) storedProfile2;
                String str = vpnProfile4 != null ? vpnProfile4.getUsername() : null;
                if (str == null) {
                    str = vpnProfile3.getUsername();
                    if (str == null) {
                        str = "";
                    }
                }
                // A UUID-shaped username is replaced by the synced account name when one is stored.
                if (Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$").matcher(str).matches()) {
                    String string6 = prefs.getString("sync_username", null);
                    if (string6 != null) {
                        str = string6;
                    } else {
                        String string7 = prefs.getString("sync_user", null);
                        if (string7 != null) {
                            str = string7;
                        } else {
                            String string8 = prefs.getString("username", null);
                            if (string8 != null) {
                                str = string8;
                            }
                        }
                    }
                }
                String str18 = str;
                String str19 = vpnProfile4 != null ? vpnProfile4.getPassword() : null;
                if (str19 == null) {
                    str19 = vpnProfile3.getPassword();
                }
                if (str18.length() > 0) {
                    linkedHashMap2.put("username", str18);
                    linkedHashMap2.put("server_sync_user", str18);
                }
                if (str19 != null) {
                    linkedHashMap2.put("password", str19);
                    linkedHashMap2.put("server_sync_pass", str19);
                }
                // Each entry looks up its own uuid_ key, so entries with different account names
                // can carry different UUIDs.
                String string9 = str18.length() > 0 ? prefs.getString("uuid_" + str18, null) : null;
                if (string9 == null) {
                    string9 = prefs.getString("uuid", null);
                }
                if (string9 != null && !StringsKt.isBlank(string9)) {
                    linkedHashMap2.put("uuid", string9);
                }
                if (i2 == 0) {
                    linkedHashMap2.put("isServer0", Boolean.TRUE);
                } else {
                    linkedHashMap2.put("isServer0", Boolean.FALSE);
                    String string10 = prefs.getString("selected_server_ip", "");
                    if (string10 == null) {
                        string10 = "";
                    }
                    String str20 = StringsKt.split(StringsKt.replace(StringsKt.replace(StringsKt.trim(string10).toString(), "http://", "", false), "https://", "", false), new String[]{"/"}, false, 0).get(0);
                    if (str20.length() > 0 && !str20.equals("Serveur 0")) {
                        linkedHashMap2.put("server_sync_host", str20);
                    }
                }
                // Entries keep the order of the profiles list.
                arrayList2.add(linkedHashMap2);
            }
            // The top level here has no name key, so an unnamed server export falls back to
            // Configuration Cloud.
            linkedHashMap.put("profiles", arrayList2);
            if (trimmedText2.length() > 0) {
                linkedHashMap.put("description", trimmedText2);
            }
        }
        try {
            // Receives the whole map plus lock password, PIN flag, PIN, the Date from exportState
            // and the auto switch; anything thrown from here on is logged and shown as a toast,
            // and the dialog stays open.
            String encryptConfig = app.config.AppUtils.encryptConfig(mainActivity2, linkedHashMap, obj, isChecked2, (trimmedText3 == null || trimmedText3.length() == 0) ? null : trimmedText3, (Date) stateHolder.element, isChecked);
            // The send decision is read back from the map, defaulting to 0 or the empty string
            // when a key is absent.
            Object obj4 = linkedHashMap.get("max_imports");
            Number number3 = obj4 instanceof Number ? (Number) obj4 : null;
            int intValue = number3 != null ? number3.intValue() : 0;
            Object obj5 = linkedHashMap.get("import_deadline_ms");
            Number number4 = obj5 instanceof Number ? (Number) obj5 : null;
            long longValue = number4 != null ? number4.longValue() : 0L;
            Object obj6 = linkedHashMap.get("config_uuid");
            String str21 = obj6 instanceof String ? (String) obj6 : null;
            if (str21 == null) {
                str21 = "";
            }
            // Only the flat layout can hold server_sync_host, so this is null for multi-profile
            // exports and for server index 0.
            Object obj7 = linkedHashMap.get("server_sync_host");
            String str22 = obj7 instanceof String ? (String) obj7 : null;
            AlertDialog alertDialogHolder = this.dialog;
            // Without a positive limit or deadline, or without config_uuid, the export stays
            // local; for example limit 3, no deadline and a config_uuid goes to the server path
            // instead.
            if ((intValue <= 0 && longValue <= 0) || str21.length() <= 0) {
                alertDialogHolder.dismiss();
                mainActivity2.showExportDialog(encryptConfig, fileName);
                return;
            }
            // The server-side name prefers the typed name, then the single profile's name, then a
            // fixed label; fileName keeps its own default.
            if (trimmedText.length() <= 0) {
                Object obj8 = linkedHashMap.get("name");
                String mapName = obj8 instanceof String ? (String) obj8 : null;
                if (mapName != null) {
                    trimmedText = mapName;
                } else {
                    trimmedText = "Configuration Cloud";
                }
            }
            ApiClient companion = ApiClient.Companion.getInstance(mainActivity2);
            // The callback gets the dialog, encrypted text and file name, and this method returns
            // without dismissing the dialog.
            UiResultCallback uiResultCallback = new UiResultCallback(mainActivity2, alertDialogHolder, encryptConfig, fileName);
            companion.registerConfigExport(str22, str21, trimmedText, intValue, longValue, uiResultCallback);
        } catch (Exception e) {
            mainActivity2.updateLogs("[Export Erreur] Impossible d'exporter le profil : " + e.getMessage());
            mainActivity2.showToast(Toast.LENGTH_SHORT, "Erreur d'exportation.");
        }
    }
}

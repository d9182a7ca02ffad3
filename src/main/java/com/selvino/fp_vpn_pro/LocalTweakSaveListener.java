/*
 * Saves a tweak entered in the local-tweak dialog. The name is checked first, and the form values
 * are gathered into a map. That map is appended to the JSON list stored under
 * "fp_vpn_local_tweaks" and becomes the selected tweak, both globally and for the current server
 * host. For slowdns keys, the NS value and public key are taken from the cached server config.
 * After the preferences are written, the selected profile takes the tweak's name, the home screen
 * is refreshed, the action is logged and the dialog closes. An empty name stops everything with a
 * toast and keeps the dialog open.
 */
package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;

import util.TextHelper;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class LocalTweakSaveListener implements View.OnClickListener {
   public final EditText nameInput;
   public final Spinner protocolSpinner;
   public final Spinner xrayProtocolSpinner;
   public final Spinner slowdnsSpinner;
   public final EditText sniInput;
   public final MainActivity activity;
   public final EditText portInput;
   public final EditText proxyInput;
   public final EditText resolverInput;
   public final SharedPreferences prefs;
   public final EditText payloadInput;
   public final CheckBox useSniCheck;
   public final CheckBox useCdnCheck;
   public final AlertDialog dialog;

   public LocalTweakSaveListener(
      EditText nameInput,
      Spinner protocolSpinner,
      Spinner xrayProtocolSpinner,
      Spinner slowdnsSpinner,
      EditText sniInput,
      MainActivity activity,
      EditText portInput,
      EditText proxyInput,
      EditText resolverInput,
      SharedPreferences prefs,
      EditText payloadInput,
      CheckBox useSniCheck,
      CheckBox useCdnCheck,
      AlertDialog dialog
   ) {
      this.nameInput = nameInput;
      this.protocolSpinner = protocolSpinner;
      this.xrayProtocolSpinner = xrayProtocolSpinner;
      this.slowdnsSpinner = slowdnsSpinner;
      this.sniInput = sniInput;
      this.activity = activity;
      this.portInput = portInput;
      this.proxyInput = proxyInput;
      this.resolverInput = resolverInput;
      this.prefs = prefs;
      this.payloadInput = payloadInput;
      this.useSniCheck = useSniCheck;
      this.useCdnCheck = useCdnCheck;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      String name = TextHelper.textOf(this.nameInput);
      String protocol = this.protocolSpinner.getSelectedItem().toString();
      String protocolKey = protocol;
      // For xray and slowdns, the stored key comes from the sub-protocol spinner. Every other
      // protocol uses the main spinner's text as is.
      if (Intrinsics.areEqual(protocol, "xray")) {
         protocolKey = this.xrayProtocolSpinner.getSelectedItem().toString();
      } else if (Intrinsics.areEqual(protocol, "slowdns")) {
         protocolKey = this.slowdnsSpinner.getSelectedItem().toString();
      }

      String sni = TextHelper.textOf(this.sniInput);
      MainActivity activity = this.activity;
      // Only a zero-length name is refused, and nothing is written in that case.
      if (name.length() == 0) {
         activity.showToast(Toast.LENGTH_SHORT, "Veuillez entrer un nom pour le tweak.");
      } else {
         // The port stays 0 for every protocol other than udp_custom.
         Object portObj = 0;
         if (Intrinsics.areEqual(protocol, "udp_custom")) {
            String portStr = TextHelper.textOf(this.portInput);
            // Port ranges ("a-b") and non-numeric values stay as text
            if (!StringsKt.contains(portStr, "-", false) && StringsKt.toIntOrNull(portStr) != null) {
               // For example, "7300" is stored as the Integer 7300, while "1-65535" or "" are kept
               // as strings.
               portObj = Integer.parseInt(portStr);
            } else {
               portObj = portStr;
            }
         }

         EditText proxyField = this.proxyInput;
         String proxy;
         // A hidden field saves "" so leftover text in it is never stored.
         if (proxyField.getVisibility() == View.VISIBLE) {
            proxy = proxyField.getText().toString();
         } else {
            proxy = "";
         }

         EditText resolverField = this.resolverInput;
         String resolver;
         if (resolverField.getVisibility() == View.VISIBLE) {
            resolver = resolverField.getText().toString();
         } else {
            resolver = "";
         }

         // This is a prefix match, so any protocol key starting with "slowdns" triggers the config
         // lookup.
         boolean isSlowDns = StringsKt.startsWith(protocolKey, "slowdns", false);
         String ns = "";
         String pubkey = "";
         if (isSlowDns) {
            try {
               // The expected shape is
               // {"protocols":{"slowdns":{"ns_domains":[...],"pubkey":"..."}}}. A missing or
               // wrongly typed level leaves the affected value as "".
               String rawJson = this.prefs.getString("server_config_json", null);
               String resolvedNs;
               String resolvedPubkey;
               if (rawJson != null && !StringsKt.isBlank(rawJson)) {
                  // Malformed JSON throws here and is handled by the catch below.
                  Object parsed = new Gson().fromJson(rawJson, new MapTypeToken().getType());
                  Intrinsics.checkNotNullExpressionValue(parsed, "fromJson(...)");
                  Object protocolsEntry = ((Map) parsed).get("protocols");
                  Map protocols;
                  if (protocolsEntry instanceof Map) {
                     protocols = (Map) protocolsEntry;
                  } else {
                     protocols = null;
                  }

                  Object slowdnsEntry;
                  if (protocols != null) {
                     slowdnsEntry = protocols.get("slowdns");
                  } else {
                     slowdnsEntry = null;
                  }

                  Map slowdns;
                  if (slowdnsEntry instanceof Map) {
                     slowdns = (Map) slowdnsEntry;
                  } else {
                     slowdns = null;
                  }

                  if (slowdns != null) {
                     Object nsDomains = slowdns.get("ns_domains");
                     List domains;
                     if (nsDomains instanceof List) {
                        domains = (List) nsDomains;
                     } else {
                        domains = null;
                     }

                     if (domains != null) {
                        // filterByProtocol receives the whole domain list and the protocol key,
                        // and its result becomes the ns value.
                        resolvedNs = MainActivity.filterByProtocol(domains, protocolKey);
                     } else {
                        resolvedNs = "";
                     }

                     Object pubkeyEntry = slowdns.get("pubkey");
                     String keyValue;
                     if (pubkeyEntry instanceof String) {
                        keyValue = (String) pubkeyEntry;
                     } else {
                        keyValue = null;
                     }

                     if (keyValue != null) {
                        resolvedPubkey = keyValue;
                     } else {
                        resolvedPubkey = "";
                     }
                  } else {
                     resolvedPubkey = "";
                     resolvedNs = "";
                  }
               } else {
                  resolvedPubkey = "";
                  resolvedNs = "";
               }

               ns = resolvedNs;
               pubkey = resolvedPubkey;
            } catch (Exception e) {
               // The error is only logged. ns and pubkey stay "" and the tweak is still saved.
               TextHelper.logError("Error resolving default NS/pubkey for local tweakMap: ", e.getMessage(), "MainActivity");
            }
         }

         // A new random id is drawn on every save, so saving the same name twice adds two entries.
         String id = UUID.randomUUID().toString();
         // use_sni and use_cdn are stored as 1 or 0. is_local, is_uploaded, suggested_by and
         // icon_path have fixed values.
         Pair[] pairs = new Pair[]{
            new Pair("id", id),
            new Pair("name", name),
            new Pair("protocol_key", protocolKey),
            new Pair("port", portObj),
            new Pair("sni", sni),
            new Pair("payload", this.payloadInput.getText().toString()),
            new Pair("proxy", proxy),
            new Pair("resolver", resolver),
            new Pair("ns", ns),
            new Pair("pubkey", pubkey),
            new Pair("icon_path", "/icons/default_tweak.png"),
            new Pair("use_sni", this.useSniCheck.isChecked() ? 1 : 0),
            new Pair("use_cdn", this.useCdnCheck.isChecked() ? 1 : 0),
            new Pair("suggested_by", "client"),
            new Pair("is_local", 1),
            new Pair("is_uploaded", 0)
         };
         Map tweakMap = MapsKt.mapOf(pairs);
         // A missing key defaults to "[]", and the null check below also covers a stored null.
         String localTweaksStr = this.prefs.getString("fp_vpn_local_tweaks", "[]");
         if (localTweaksStr == null) {
            localTweaksStr = "[]";
         }

         Type listType = (new TweakMapListToken()).getType();

         ArrayList mapList;
         try {
            // If the stored list cannot be parsed, it starts over as an empty list, and the new
            // tweak becomes its only entry.
            mapList = (ArrayList) new Gson().fromJson(localTweaksStr, listType);
         } catch (Exception e) {
            mapList = new ArrayList();
         }

         mapList.add(tweakMap);
         SharedPreferences.Editor editor = this.prefs.edit();
         // The whole list is serialized and written back in one string.
         editor.putString("fp_vpn_local_tweaks", new Gson().toJson(mapList));
         String tweakJson = new Gson().toJson(tweakMap);
         editor.putString("selected_tweak_json", tweakJson);
         // Selection is also stored per server host (scheme and path stripped)
         String ipPortBase = StringsKt.split(
               StringsKt.replace(
                  StringsKt.replace(StringsKt.trim(activity.buildServerUrl()).toString(), "http://", "", false),
                  "https://",
                  "",
                  false
               ),
               new String[]{"/"},
               false,
               0
            )
            .get(0);
         if (!StringsKt.isBlank(ipPortBase)) {
            editor.putString("selected_tweak_json_" + ipPortBase, tweakJson);
         }

         // Both keys are cleared in the same edit as the new selection, so the two changes are
         // applied together.
         editor.remove("active_protocol_group");
         editor.remove("active_protocol_key");
         // apply() updates the in-memory preferences at once and writes them to disk in the
         // background, so refreshHomeState below already sees the new values.
         editor.apply();
         ProfileDatabaseHelper helper = activity.dbHelper;
         if (helper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dbHelper");
            throw null;
         }

         // Only a selected profile is renamed. Without one, only the preferences change.
         VpnProfile profile = helper.loadSelectedProfile();
         if (profile != null) {
            profile.setTweakName(name);
            ProfileDatabaseHelper saveHelper = activity.dbHelper;
            if (saveHelper == null) {
               Intrinsics.throwUninitializedPropertyAccessException("dbHelper");
               throw null;
            }

            saveHelper.saveProfile(profile);
         }

         activity.refreshHomeState();
         activity.updateLogs("[Tweaks] Nouveau tweak local créé : ".concat(name));
         activity.showToast(Toast.LENGTH_SHORT, "Tweak local enregistré !");
         this.dialog.dismiss();
      }
   }
}

/*
 * Processes the login response and persists the account state. A non-2xx body is parsed only for
 * its "error" text. A 2xx body is parsed into a map, and its server_config, configs and tweaks are
 * reconciled with what preferences already hold. One editor then writes protocols, tweak caches,
 * token, credentials, server address, quotas and torrent fields, and is applied once at the end.
 * Active tweaks whose names were absent from this host's previously cached list are returned as
 * added_tweaks, with has_new_tweaks, alongside the original result keys.
 */
package com.selvino.fp_vpn_pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import util.TextHelper;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ApiClient$login$1 implements Callback {
    final ApiClient$AuthCallback $callback;
    final ApiClient this$0;
    final String $targetIp;
    final String $username;
    final String $pass;

    public ApiClient$login$1(ApiClient$AuthCallback callback, ApiClient apiClient, String targetIp, String username, String pass) {
        this.$callback = callback;
        this.this$0 = apiClient;
        this.$targetIp = targetIp;
        this.$username = username;
        this.$pass = pass;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.w("ApiClient", "Login failed (offline or network unreachable): " + e.getMessage());
        this.$callback.onFailure("Erreur de connexion au serveur. Impossible de contacter le service.");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // "[]" is kept only if the stored local tweaks value comes back null.
        String tweaksJson = "[]";
        ResponseBody body = response.body();
        // The body is read once and reused by both the error path and the success path.
        String respStr = body != null ? body.string() : "";
        Log.d("ApiClient", "Response code: " + response.code());
        if (!response.isSuccessful()) {
            try {
                // A body that is not a JSON object, or is empty (Gson returns null and the get
                // below throws), falls into the catch and gets the generic message.
                Object errorMap = ApiClient.getGson(this$0).fromJson(respStr,
                        new ApiClient$login$1$onResponse$errorMap$1().getType());
                Object errorValue = ((Map) errorMap).get("error");
                String error = errorValue instanceof String ? (String) errorValue : null;
                String message = error == null ? "Échec de l'authentification" : error;
                this.$callback.onFailure(message);
                return;
            } catch (Exception e) {
                this.$callback.onFailure("Identifiants incorrects ou réponse invalide.");
                return;
            }
        }

        try {
            Type mapType = new ApiClient$login$1$onResponse$mapType$1().getType();
            Object parsed = ApiClient.getGson(this$0).fromJson(respStr, mapType);
            Map result = (Map) parsed;
            Object configValue = result.get("server_config");
            Map configData = configValue instanceof Map ? (Map) configValue : null;
            Object serverIpValue = configData != null ? configData.get("server_ip") : null;
            String serverIp = serverIpValue instanceof String ? (String) serverIpValue : null;
            String baseHost;
            if (serverIp == null) {
                baseHost = StringsKt.split(
                        StringsKt.replace(StringsKt.replace(StringsKt.trim($targetIp).toString(), "http://", "", false), "https://", "", false),
                        new String[]{"/"}, false, 0).get(0);
            } else {
                baseHost = serverIp;
            }

            Object domainValue = configData != null ? configData.get("domain") : null;
            String domain = domainValue instanceof String ? (String) domainValue : null;
            // An absent domain becomes an empty string, which is later stored as server_domain and
            // disables the resolver's exact-domain match.
            String activeDomain = domain == null ? "" : domain;

            Context context = ApiClient.getContext(this$0);
            SharedPreferences prefs = context.getSharedPreferences("fp_vpn_prefs", 0);
            if (configData != null) {
                // This config copy is applied on its own, before the main editor, so it persists
                // even if a later step throws.
                prefs.edit().putString("server_config_json", ApiClient.getGson(this$0).toJson(configData)).apply();
            }

            Object configsValue = result.get("configs");
            List configsList = configsValue instanceof List ? (List) configsValue : null;
            // A missing or non-list configs field is stored as "[]".
            String protocolsJson = ApiClient.getGson(this$0).toJson(configsList == null ? CollectionsKt.emptyList() : configsList);
            Object tweaksValue = result.get("tweaks");
            List serverTweaksList = tweaksValue instanceof List ? (List) tweaksValue : null;
            // Collects server tweaks with status 1, in the order the server sent them.
            ArrayList addedTweaks = new ArrayList<>();
            String storedTweaks = prefs.getString("fp_vpn_local_tweaks", "[]");
            if (storedTweaks != null) {
                tweaksJson = storedTweaks;
            }

            Type listTypeLocal = new ApiClient$login$1$onResponse$listTypeLocal$1().getType();
            ArrayList localTweaks;
            try {
                localTweaks = (ArrayList) ApiClient.getGson(this$0).fromJson(tweaksJson, listTypeLocal);
            } catch (Exception e) {
                // An unparsable local tweak list is replaced by an empty list. It is written back
                // only if a removal happens later.
                localTweaks = new ArrayList<>();
            }

            String selectedTweakJson = prefs.getString("selected_tweak_json", null);
            String selectedTweakName;
            // A missing, blank or unparsable selection leaves selectedTweakName null, so the
            // selection is never cleared by this reconciliation.
            if (selectedTweakJson != null && !StringsKt.isBlank(selectedTweakJson)) {
                try {
                    Object selectedName = ((Map) ApiClient.getGson(this$0).fromJson(selectedTweakJson,
                            new ApiClient$login$1$onResponse$selectedTweak$1().getType())).get("name");
                    selectedTweakName = selectedName instanceof String ? (String) selectedName : null;
                } catch (Exception e) {
                    selectedTweakName = null;
                }
            } else {
                selectedTweakName = null;
            }

            // Tweaks with status 1 are kept; others are removed from the local copies.
            boolean anyLocalChanged = false;
            boolean anySelectedRemoved = false;
            if (serverTweaksList != null) {
                Iterator serverIterator = serverTweaksList.iterator();
                while (serverIterator.hasNext()) {
                    // Each element is cast to Map; a non-object element throws ClassCastException,
                    // and the whole login then reports a parse error.
                    Map serverMap = (Map) serverIterator.next();
                    Object statusValue = serverMap.get("status");
                    // status arrives as a Double and is truncated, so 1.0 counts as active; a
                    // missing status becomes 0 and is treated as inactive.
                    int status = statusValue instanceof Number ? ((Number) statusValue).intValue() : 0;
                    Object nameValue = serverMap.get("name");
                    String name = nameValue instanceof String ? (String) nameValue : null;
                    if (status != 1) {
                        // An inactive tweak without a name changes nothing. A named one removes
                        // every local tweak sharing that name and flags the selection if it
                        // matches.
                        if (name != null) {
                            Iterator iter = localTweaks.iterator();
                            while (iter.hasNext()) {
                                Object localTweak = iter.next();
                                if (Intrinsics.areEqual(((Map) localTweak).get("name"), name)) {
                                    iter.remove();
                                    anyLocalChanged = true;
                                }
                            }
                            if (Intrinsics.areEqual(selectedTweakName, name)) {
                                anySelectedRemoved = true;
                            }
                        }
                    } else {
                        addedTweaks.add(serverMap);
                    }
                }
            }

            // Same normalization as the baseHost fallback, but always taken from targetIp, so
            // tweak caches are keyed by the host the user targeted even when server_ip differs.
            String cacheHost = StringsKt.split(
                    StringsKt.replace(StringsKt.replace(StringsKt.trim($targetIp).toString(), "http://", "", false), "https://", "", false),
                    new String[]{"/"}, false, 0).get(0);
            String oldJson = prefs.getString("server_tweaks_json_" + cacheHost, null);
            if (oldJson == null) {
                // When no per-host entry exists, the unsuffixed server_tweaks_json key supplies
                // the previous list.
                oldJson = prefs.getString("server_tweaks_json", null);
            }

            HashSet oldNames = new HashSet<>();
            if (oldJson != null && !StringsKt.isBlank(oldJson)) {
                try {
                    Object oldList = ApiClient.getGson(this$0).fromJson(oldJson,
                            new ApiClient$login$1$onResponse$oldList$1().getType());
                    Iterator oldIterator = ((List) oldList).iterator();
                    while (oldIterator.hasNext()) {
                        Object oldNameValue = ((Map) oldIterator.next()).get("name");
                        String oldName = oldNameValue instanceof String ? (String) oldNameValue : null;
                        if (oldName != null) {
                            oldNames.add(oldName);
                        }
                    }
                } catch (Exception e) {
                }
            }

            ArrayList newTweaks = new ArrayList<>();
            // With no previous names known, newTweaks stays empty, so a first login for a host
            // never reports new tweaks. Example: old names {A, B} and active server tweaks A, C
            // give newTweaks [C].
            if (!oldNames.isEmpty()) {
                for (int index = 0; index < addedTweaks.size(); index++) {
                    Map addedTweak = (Map) addedTweaks.get(index);
                    Object addedNameValue = addedTweak.get("name");
                    String addedName = addedNameValue instanceof String ? (String) addedNameValue : null;
                    if (addedName != null && !oldNames.contains(addedName)) {
                        newTweaks.add(addedTweak);
                    }
                }
            }

            // Only active tweaks are cached here; at 815 this becomes the previous list that the
            // next login for this host compares against.
            String newServerTweaksJson = ApiClient.getGson(this$0).toJson(addedTweaks);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("available_protocols_json", protocolsJson);
            // Local tweaks are rewritten only when at least one entry was removed.
            if (anyLocalChanged) {
                editor.putString("fp_vpn_local_tweaks", ApiClient.getGson(this$0).toJson(localTweaks));
            }

            // Clears both the stored selection and the selected profile's tweak name. Database
            // errors are swallowed, so they never fail the login.
            if (anySelectedRemoved && selectedTweakName != null) {
                editor.remove("selected_tweak_json");

                try {
                    VpnProfile currentProfile = this$0.dbHelper.getSelectedProfile();
                    if (currentProfile != null && Intrinsics.areEqual(currentProfile.getTweakName(), selectedTweakName)) {
                        currentProfile.setTweakName(null);
                        this$0.dbHelper.updateProfile(currentProfile);
                    }
                } catch (Exception e) {
                }
            }

            editor.putString("server_tweaks_json_" + cacheHost, newServerTweaksJson);
            editor.putString("current_tweaks_host", cacheHost);
            Object value = result.get("token");
            String token = value instanceof String ? (String) value : null;
            // A missing token passes null, which SharedPreferences treats as removing the key.
            editor.putString("token", token);
            // The per-user token copy is skipped for an empty username.
            if (this.$username.length() > 0) {
                editor.putString("token_" + this.$username, token);
            }

            editor.putString("username", this.$username);
            editor.putString("password", this.$pass);
            // The server address is stored only when baseHost is non-empty and contains none of
            // the three substrings, checked case-sensitively. These keys feed the resolver's
            // domain match and its server_real_ip fallback.
            if (baseHost.length() > 0 && !StringsKt.contains(baseHost, "tiktok", false) && !StringsKt.contains(baseHost, "whatsapp", false)
                    && !StringsKt.contains(baseHost, "facebook", false)) {
                editor.putString("server_ip", baseHost);
                editor.putString("server_real_ip", baseHost);
                editor.putString("server_domain", activeDomain);
            }

            value = result.get("role");
            editor.putString("role", value instanceof String ? (String) value : null);
            value = result.get("expiry");
            String expiry = value instanceof String ? (String) value : null;
            // Each account field is written twice, under a username-suffixed key and an unsuffixed
            // key. Defaults are -1 for days_left, 1 for max_logins and 0 for counters and
            // data_limit.
            editor.putString("expiry_" + this.$username, expiry);
            value = result.get("days_left");
            editor.putInt("days_left_" + this.$username, value instanceof Number ? ((Number) value).intValue() : -1);
            value = result.get("uuid");
            editor.putString("uuid_" + this.$username, value instanceof String ? (String) value : null);
            value = result.get("max_logins");
            editor.putInt("max_logins_" + this.$username, value instanceof Number ? ((Number) value).intValue() : 1);
            value = result.get("active_connections");
            editor.putInt("active_connections_" + this.$username,
                    value instanceof Number ? ((Number) value).intValue() : 0);
            value = result.get("upload_bytes");
            editor.putLong("upload_bytes_" + this.$username, value instanceof Number ? ((Number) value).longValue() : 0L);
            value = result.get("download_bytes");
            editor.putLong("download_bytes_" + this.$username,
                    value instanceof Number ? ((Number) value).longValue() : 0L);
            value = result.get("data_limit");
            editor.putFloat("data_limit_" + this.$username, value instanceof Number ? ((Number) value).floatValue() : 0.0F);
            editor.putString("expiry", expiry);
            value = result.get("days_left");
            editor.putInt("days_left", value instanceof Number ? ((Number) value).intValue() : -1);
            value = result.get("uuid");
            editor.putString("uuid", value instanceof String ? (String) value : null);
            value = result.get("max_logins");
            editor.putInt("max_logins", value instanceof Number ? ((Number) value).intValue() : 1);
            value = result.get("active_connections");
            editor.putInt("active_connections", value instanceof Number ? ((Number) value).intValue() : 0);
            value = result.get("upload_bytes");
            editor.putLong("upload_bytes", value instanceof Number ? ((Number) value).longValue() : 0L);
            value = result.get("download_bytes");
            editor.putLong("download_bytes", value instanceof Number ? ((Number) value).longValue() : 0L);
            value = result.get("data_limit");
            editor.putFloat("data_limit", value instanceof Number ? ((Number) value).floatValue() : 0.0F);
            value = result.get("torrent_blocked");
            // Only a JSON boolean true counts as blocked; absent or non-boolean values give false.
            boolean torrentBlocked = Intrinsics.areEqual(value instanceof Boolean ? (Boolean) value : null, Boolean.TRUE);
            value = result.get("torrent_reset_date");
            String resetDate = value instanceof String ? (String) value : null;
            if (resetDate == null) {
                resetDate = "";
            }

            editor.putBoolean("torrent_blocked", torrentBlocked);
            // A blocked account forces global_torrent off. Otherwise allow_torrent sets it only
            // when the key is present, with 1 meaning true and anything else false. When the key
            // is absent, the previous value stays.
            if (torrentBlocked) {
                editor.putBoolean("global_torrent", false);
            } else if (result.containsKey("allow_torrent")) {
                value = result.get("allow_torrent");
                Number allowTorrent = value instanceof Number ? (Number) value : null;
                editor.putBoolean("global_torrent", allowTorrent != null && allowTorrent.intValue() == 1);
            }

            // A blank or missing reset date leaves the previously stored date in place.
            if (!StringsKt.isBlank(resetDate)) {
                editor.putString("torrent_reset_date", resetDate);
            }

            value = result.get("torrent_used_bytes");
            editor.putLong("torrent_used_bytes", value instanceof Number ? ((Number) value).longValue() : 0L);
            value = result.get("torrent_max_bytes");
            // Defaults to 100 GiB when the server sends no limit.
            editor.putLong("torrent_max_bytes", value instanceof Number ? ((Number) value).longValue() : 107374182400L);
            // The single apply commits all the editor's writes above together.
            editor.apply();
            // The map is copied, so the callback receives every server key plus has_new_tweaks and
            // added_tweaks.
            HashMap finalResult = new HashMap<>(result);
            finalResult.put("has_new_tweaks", !newTweaks.isEmpty());
            finalResult.put("added_tweaks", newTweaks);
            this.$callback.onSuccess(finalResult);
        } catch (Exception e) {
            TextHelper.logError("Error parsing response: ", e.getMessage(), "ApiClient");
            this.$callback.onFailure("Erreur lors de l'analyse de la réponse du serveur.");
        }
    }
}

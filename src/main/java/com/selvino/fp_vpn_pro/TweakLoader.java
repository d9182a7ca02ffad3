/*
 * Merges a list of tweak maps with a server URL, saves them per server, updates the selected
 * tweaks and then refilters the list. Each tweak is copied and given icon_base_url from the
 * activity's server URL when it has none. The result is stored as JSON under a key built from
 * serverKey. Tweaks with status 1 then replace their matches in selectedTweaks, and
 * MainActivity.filterServers is called with the adapter and the current search text.
 */
package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;
import android.widget.EditText;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class TweakLoader implements Runnable {
    public final SharedPreferences prefs;
    public final Type type;
    public final MainActivity activity;
    public final List tweaks;
    public final String serverKey;
    public final ArrayList selectedTweaks;
    public final EditText searchField;
    public final ArrayList tweakList;
    public final TweakAdapter callback;

    public TweakLoader(SharedPreferences prefs, Type type,
                       MainActivity activity, List tweaks,
                       String serverKey, ArrayList selectedTweaks,
                       EditText searchField, ArrayList tweakList,
                       TweakAdapter callback) {
        this.prefs = prefs;
        this.type = type;
        this.activity = activity;
        this.tweaks = tweaks;
        this.serverKey = serverKey;
        this.selectedTweaks = selectedTweaks;
        this.searchField = searchField;
        this.tweakList = tweakList;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Type tweakType = this.type;
        SharedPreferences sharedPref = this.prefs;
        // A null stored value and unparsable JSON both fall back to an empty list.
        String localTweaksJson = sharedPref.getString("fp_vpn_local_tweaks", "[]");
        if (localTweaksJson == null) {
            localTweaksJson = "[]";
        }
        ArrayList localTweaks;
        try {
            localTweaks = new Gson().fromJson(localTweaksJson, tweakType);
        } catch (Exception e) {
            localTweaks = new ArrayList();
        }

        String serverUrl = this.activity.buildServerUrl();

        // The capacity equals the tweak count, since a List is always a Collection.
        ArrayList mergedTweaks = new ArrayList(CollectionsKt.collectionSizeOrDefault(this.tweaks, 10));
        Iterator it = this.tweaks.iterator();
        while (it.hasNext()) {
            // Copied so that adding icon_base_url never changes the caller's maps.
            Map tweak = MapsKt.toMutableMap((Map) it.next());
            Object iconBaseUrlKey = "icon_base_url";
            if (!tweak.containsKey(iconBaseUrlKey)) {
                tweak.put(iconBaseUrlKey, serverUrl);
            }
            mergedTweaks.add(tweak);
        }

        // Save JSON of all tweaks
        Gson gson = new Gson();
        String json = gson.toJson(mergedTweaks);

        SharedPreferences.Editor edit = sharedPref.edit();

        // With a blank serverKey nothing is written, and apply commits an empty edit.
        if (!StringsKt.isBlank(this.serverKey)) {
            edit.putString("server_tweaks_json_" + this.serverKey, json);
        }
        edit.apply();

        // Load saved selected tweak for this server key
        String selectedJson;
        // A blank key falls back to the unsuffixed selected_tweak_json entry.
        if (!StringsKt.isBlank(this.serverKey)) {
            selectedJson = sharedPref.getString("selected_tweak_json_" + this.serverKey, null);
        } else {
            selectedJson = sharedPref.getString("selected_tweak_json", null);
        }
        ArrayList selectedTweaks = this.selectedTweaks;

        // A null or blank selection is skipped, and a parse failure is ignored without changing
        // anything.
        if (selectedJson != null && !StringsKt.isBlank(selectedJson)) {
            Gson gsonSel = new Gson();
            try {
                Type mapType = new MapTypeToken().getType();
                final Map<String, Object> selectedMap = gsonSel.fromJson(selectedJson, mapType);
                selectedMap.get("name");
            } catch (Exception e) {}
        }
        Iterator mergedIterator = mergedTweaks.iterator();
        while (mergedIterator.hasNext()) {
            Map tweak = (Map) mergedIterator.next();
            Map selectedCopy = MapsKt.toMutableMap(tweak);
            // The copy added to selectedTweaks is tagged is_local 0, which leaves the merged maps
            // saved above untouched.
            selectedCopy.put("is_local", 0);
            Object statusValue = tweak.get("status");
            // A missing or non-numeric status counts as 0. A Number such as 1.0 truncates to 1 and
            // counts as active.
            Number statusNumber = statusValue instanceof Number ? (Number) statusValue : null;
            int status = statusNumber != null ? statusNumber.intValue() : 0;
            if (status == 1) {
                NameEqualsPredicate sameName = new NameEqualsPredicate(tweak, 1);
                // Entries matched by NameEqualsPredicate are removed before the copy is appended,
                // so the copy ends up at the end of the list.
                CollectionsKt.removeAll(selectedTweaks, sameName);
                selectedTweaks.add(selectedCopy);
            }
        }

        TweakAdapter callback = this.callback;
        // The search text is read when run executes, not when the loader was built.
        MainActivity.filterServers(this.tweakList, selectedTweaks, callback, this.searchField.getText().toString());
    }
}

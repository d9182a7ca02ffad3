/*
 * Makes a listed tweak the current one when its row is clicked. The tweak map is serialized to
 * JSON and stored as the global selection. It is also stored under "selected_tweak_json_" plus
 * profileKey when that key is not blank. The active protocol group and key are then cleared, the
 * selected profile takes the tweak's name, the home screen is refreshed, the choice is logged and
 * the dialog closes.
 */
package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;
import android.view.View;

import com.google.gson.Gson;

import androidx.appcompat.app.AlertDialog;

import java.util.Map;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SelectTweakListener implements View.OnClickListener {
   public final Map tweakMap;
   public final SharedPreferences prefs;
   public final MainActivity activity;
   public final AlertDialog dialog;
   public final String profileKey;

   public SelectTweakListener(Map tweakMap, SharedPreferences prefs, MainActivity activity, AlertDialog dialog, String profileKey) {
      this.tweakMap = tweakMap;
      this.prefs = prefs;
      this.activity = activity;
      this.dialog = dialog;
      this.profileKey = profileKey;
   }

   @Override
   public final void onClick(View it) {
      Object nameObj = this.tweakMap.get("name");
      String nameValue;
      // A missing or non-string name becomes "", so the profile's tweak name is set to empty
      // rather than null.
      if (nameObj instanceof String) {
         nameValue = (String) nameObj;
      } else {
         nameValue = null;
      }

      String tweakName = nameValue;
      if (nameValue == null) {
         tweakName = "";
      }

      String tweakJson = new Gson().toJson(this.tweakMap);
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putString("selected_tweak_json", tweakJson);
      String profileKey = this.profileKey;
      // If profileKey is blank, only the global selection is written.
      if (!StringsKt.isBlank(profileKey)) {
         editor.putString("selected_tweak_json_" + profileKey, tweakJson);
      }

      editor.remove("active_protocol_group");
      editor.remove("active_protocol_key");
      editor.apply();
      MainActivity activity = this.activity;
      ProfileDatabaseHelper helper = activity.dbHelper;
      if (helper == null) {
         Intrinsics.throwUninitializedPropertyAccessException("dbHelper");
         throw null;
      }

      // Without a selected profile, only the preferences are changed.
      VpnProfile profile = helper.loadSelectedProfile();
      if (profile != null) {
         profile.setTweakName(tweakName);
         ProfileDatabaseHelper saveHelper = activity.dbHelper;
         if (saveHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dbHelper");
            throw null;
         }

         saveHelper.saveProfile(profile);
      }

      activity.refreshHomeState();
      activity.updateLogs("[Tweaks] Sélectionné : ".concat(tweakName));
      this.dialog.dismiss();
   }
}

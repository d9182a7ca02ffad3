/*
 * Assembles the near-expiry warning for a VPN profile but does not show it; the caller receives
 * the AlertDialog and must show it. A padded vertical layout holds the message, built from the
 * profile name and expiryText, and a "don't show again" checkbox. The OK button's
 * ExportFormatListener is given that checkbox together with prefs and dontShowKey.
 */
package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;
import androidx.appcompat.app.AlertDialog;

/**
 * On invoke, builds the "expiring soon" dialog for profile with a "don't show again" checkbox and
 * returns what builder.create() produces.
 */
public final class ExpiryWarningDialog implements Function0 {
   public final MainActivity activity;
   public final VpnProfile profile;
   public final String expiryText;
   public final SharedPreferences prefs;
   public final String dontShowKey;

   public ExpiryWarningDialog(
      MainActivity activity, VpnProfile profile, String expiryText, SharedPreferences prefs, String dontShowKey
   ) {
      this.activity = activity;
      this.profile = profile;
      this.expiryText = expiryText;
      this.prefs = prefs;
      this.dontShowKey = dontShowKey;
   }

   @Override
   public final Object invoke() {
      int initMarker = MainActivity.INIT_MARKER;
      MainActivity activity = this.activity;
      float density = activity.getResources().getDisplayMetrics().density;
      // Converts 24 dp to pixels. For example, at density 2.0 this gives 48 px on each side.
      int padding = (int)(24.0F * density);
      LinearLayout layout = new LinearLayout(activity);
      // 1 is LinearLayout.VERTICAL, so the message sits above the checkbox.
      layout.setOrientation(1);
      layout.setPadding(padding, padding, padding, padding);
      TextView tv = new TextView(activity);
      StringBuilder message = new StringBuilder("Votre profil (");
      message.append(this.profile.getName());
      message.append(") expire bientôt (dans ");
      message.append(this.expiryText);
      message.append(").\n\nPensez à le renouveler.");
      tv.setText(message.toString());
      tv.setTextSize(16.0F);
      CheckBox dontShowCb = new CheckBox(activity);
      dontShowCb.setText("Ne plus afficher");
      dontShowCb.setTextSize(14.0F);
      // 8 dp on the left and 12 dp on top set the checkbox apart from the message text.
      dontShowCb.setPadding((int)(8.0F * density), (int)(12.0F * density), 0, 0);
      layout.addView(tv);
      layout.addView(dontShowCb);
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle("Expiration Proche");
      builder.setView(layout);
      // Back or an outside tap closes the dialog without running the OK listener.
      builder.setCancelable(true);
      builder.setPositiveButton("OK", new ExportFormatListener(dontShowCb, this.prefs, this.dontShowKey, 3));
      return builder.create();
   }
}

/*
 * Looks for a web address in the profile's description and asks Android to open it, using the main
 * activity's toast to report a missing or unopenable link.
 */
package com.selvino.fp_vpn_pro;

import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import java.util.regex.Matcher;

/**
 * Button of the profile description dialog (kind 3): opens the first link that the description
 * holds.
 */
public final class ProfileActionListener implements View.OnClickListener {
    public final MainActivity activity;
    public final VpnProfile profile;
    public final int kind;

    public ProfileActionListener(MainActivity activity, VpnProfile profile, int kind) {
        this.activity = activity;
        this.profile = profile;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // String.valueOf turns a null description into the text "null", so the matcher never gets
        // null.
        Matcher matcher = Patterns.WEB_URL.matcher(String.valueOf(this.profile.getDescription()));
        if (!matcher.find()) {
            this.activity.showToast(Toast.LENGTH_SHORT, "Aucun lien dans la description");
            return;
        }
        String url = matcher.group();
        try {
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.contains("://") ? url : "https://" + url)));
        } catch (Exception e) {
            this.activity.showToast(Toast.LENGTH_SHORT, "Impossible d'ouvrir le lien");
        }
    }
}

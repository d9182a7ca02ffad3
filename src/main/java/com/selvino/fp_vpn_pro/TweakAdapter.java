/*
 * List adapter that draws each tweak, a map keyed by strings, as one row. A row shows the name, an
 * upper-cased protocol label, an icon, a check mark when the tweak matches the stored selection,
 * and a delete button only for local tweaks. Each value is read only when it has the expected
 * type, with fallbacks otherwise. Row clicks and delete clicks get listeners that carry this row's
 * tweak together with the adapter's dialog, preferences and tweak key.
 */
package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import util.TextHelper;

public final class TweakAdapter extends ArrayAdapter<Map<String, ? extends Object>> {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final SharedPreferences prefs;
    /**
     * When blank, only the global selection preference is read.
     */
    public final String tweakKey;
    
    public TweakAdapter(MainActivity activity, ArrayList tweaks, String tweakKey, SharedPreferences prefs, AlertDialog dialog) {
        super(activity, 0, tweaks);
        this.activity = activity;
        this.dialog = dialog;
        this.tweakKey = tweakKey;
        this.prefs = prefs;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        final Map tweak = this.getItem(position);
        Intrinsics.checkNotNull(tweak);
        final MainActivity activity = this.activity;
        // Views are recycled, so a reused row keeps its old state; every branch below therefore
        // sets text, visibility and listeners again.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_tweak, parent, false);
        }
        final View nameView = convertView.findViewById(R.id.tvTweakName);
        Intrinsics.checkNotNullExpressionValue(nameView, "findViewById(...)");
        final TextView nameText = (TextView)nameView;
        final View protocolView = convertView.findViewById(R.id.tvTweakProtocol);
        Intrinsics.checkNotNullExpressionValue(protocolView, "findViewById(...)");
        final TextView protocolText = (TextView)protocolView;
        final View iconView = convertView.findViewById(R.id.ivTweakIcon);
        Intrinsics.checkNotNullExpressionValue(iconView, "findViewById(...)");
        final ImageView icon = (ImageView)iconView;
        final View checkView = convertView.findViewById(R.id.ivTweakCheck);
        Intrinsics.checkNotNullExpressionValue(checkView, "findViewById(...)");
        final ImageView checkMark = (ImageView)checkView;
        final View deleteView = convertView.findViewById(R.id.ivTweakDelete);
        Intrinsics.checkNotNullExpressionValue(deleteView, "findViewById(...)");
        final ImageView deleteButton = (ImageView)deleteView;
        // A missing name, or one that is not a String, shows as empty text.
        final Object nameValue = tweak.get("name");
        String name;
        if (nameValue instanceof String) {
            name = (String)nameValue;
        }
        else {
            name = null;
        }
        nameText.setText((name == null) ? "" : name);
        final Object keyValue = tweak.get("protocol_key");
        String key;
        if (keyValue instanceof String) {
            key = (String)keyValue;
        }
        else {
            key = null;
        }
        // A missing protocol falls back to ssh_direct, shown as SSH_DIRECT.
        if (key == null) {
            key = "ssh_direct";
        }
        final Object localValue = tweak.get("is_local");
        Number localNumber;
        if (localValue instanceof Number) {
            localNumber = (Number)localValue;
        }
        else {
            localNumber = null;
        }
        // Any Number counts, so 1, 1L or 1.0 from a parser all mark the tweak local; 1.0 gives
        // intValue 1.
        final int isLocal = (localNumber != null) ? localNumber.intValue() : 0;
        if (isLocal == 1) {
            // Locale.ROOT keeps the upper-casing the same whatever the device language is, for
            // example avoiding Turkish dotted capitals.
            final String upper = key.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upper, "toUpperCase(...)");
            protocolText.setText(upper.concat(" (Local)"));
            deleteButton.setVisibility(View.VISIBLE);
            // Only local rows get a delete listener; other rows hide the button, so a listener
            // left over from recycling cannot be clicked.
            deleteButton.setOnClickListener(new MainClickListener(activity, this.dialog, tweak));
        }
        else {
            final String upper = key.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upper, "toUpperCase(...)");
            protocolText.setText(upper);
            deleteButton.setVisibility(View.GONE);
        }
        final Object iconValue = tweak.get("icon_path");
        String iconPath;
        if (iconValue instanceof String) {
            iconPath = (String)iconValue;
        }
        else {
            iconPath = null;
        }
        final String path = (iconPath != null) ? iconPath : "";
        // An empty path or the default icon path uses the built-in icon. Any other path is passed
        // with icon_base_url, or with the activity's buildServerUrl result when that key is
        // missing, to TextHelper.concat and loaded into the row's icon.
        if (path.length() > 0 && !path.equals("/icons/default_tweak.png")) {
            final Object baseUrlValue = tweak.get("icon_base_url");
            String baseUrl;
            if (baseUrlValue instanceof String) {
                baseUrl = (String)baseUrlValue;
            }
            else {
                baseUrl = null;
            }
            if (baseUrl == null) {
                baseUrl = activity.buildServerUrl();
            }
            activity.loadIcon(TextHelper.concat(baseUrl, path), icon);
        }
        else {
            icon.setImageResource(android.R.drawable.ic_menu_manage);
            icon.setColorFilter(activity.getResources().getColor(R.color.app_ui__fp_text_subtle, activity.getTheme()));
        }
        final String tweakKey = this.tweakKey;
        final SharedPreferences prefs = this.prefs;
        // The per-key selection falls back to the global one
        String selectedJson;
        if (!StringsKt.isBlank(tweakKey)) {
            selectedJson = prefs.getString("selected_tweak_json_".concat(tweakKey), null);
            if (selectedJson == null) {
                selectedJson = prefs.getString("selected_tweak_json", null);
            }
        }
        else {
            selectedJson = prefs.getString("selected_tweak_json", null);
        }
        boolean selected;
        // When both ids exist they are compared as strings, so 7 and "7" match; otherwise the
        // names decide.
        if (selectedJson != null && !StringsKt.isBlank(selectedJson)) {
            try {
                final Map selectedTweak = (Map)new Gson().fromJson(selectedJson, new MapTypeToken().getType());
                final Object selectedId = selectedTweak.get("id");
                final Object id = tweak.get("id");
                if (selectedId != null && id != null) {
                    selected = Intrinsics.areEqual(selectedId.toString(), id.toString());
                }
                else {
                    selected = Intrinsics.areEqual(selectedTweak.get("name"), tweak.get("name"));
                }
            }
            catch (Exception ex) {
                selected = false;
            }
        }
        else {
            selected = false;
        }
        int visibility;
        if (selected) {
            visibility = View.VISIBLE;
        }
        else {
            visibility = View.GONE;
        }
        checkMark.setVisibility(visibility);
        // A new listener is made on each bind, so a recycled row acts on its current tweak, not
        // the one it showed before.
        convertView.setOnClickListener(new SelectTweakListener(tweak, this.prefs, activity, this.dialog, this.tweakKey));
        return convertView;
    }
}

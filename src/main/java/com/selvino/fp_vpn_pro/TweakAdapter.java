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

/**
 * Each row shows one tweak map. The row's checkmark appears when the map matches the saved
 * selection for tweakKey.
 */
public final class TweakAdapter extends ArrayAdapter<Map<String, ? extends Object>> {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final SharedPreferences prefs;
    public final String tweakKey;
    
    public TweakAdapter(MainActivity activity, ArrayList list, String tweakKey, SharedPreferences sharedPreferences, AlertDialog dialog) {
        super(activity, 0, list);
        this.activity = activity;
        this.dialog = dialog;
        this.tweakKey = tweakKey;
        this.prefs = sharedPreferences;
    }
    
    @Override
    public View getView(int n, View inflate, ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        final Map map = this.getItem(n);
        Intrinsics.checkNotNull(map);
        final MainActivity activity = this.activity;
        if (inflate == null) {
            inflate = activity.getLayoutInflater().inflate(R.layout.item_tweak, viewGroup, false);
        }
        final View viewById = inflate.findViewById(R.id.tvTweakName);
        Intrinsics.checkNotNullExpressionValue(viewById, "findViewById(...)");
        final TextView textView = (TextView)viewById;
        final View viewById2 = inflate.findViewById(R.id.tvTweakProtocol);
        Intrinsics.checkNotNullExpressionValue(viewById2, "findViewById(...)");
        final TextView textView2 = (TextView)viewById2;
        final View viewById3 = inflate.findViewById(R.id.ivTweakIcon);
        Intrinsics.checkNotNullExpressionValue(viewById3, "findViewById(...)");
        final ImageView imageView = (ImageView)viewById3;
        final View viewById4 = inflate.findViewById(R.id.ivTweakCheck);
        Intrinsics.checkNotNullExpressionValue(viewById4, "findViewById(...)");
        final ImageView imageView2 = (ImageView)viewById4;
        final View viewById5 = inflate.findViewById(R.id.ivTweakDelete);
        Intrinsics.checkNotNullExpressionValue(viewById5, "findViewById(...)");
        final ImageView imageView3 = (ImageView)viewById5;
        // Non-String values are treated as missing, and a missing name shows as empty text.
        final Object value = map.get("name");
        String name;
        if (value instanceof String) {
            name = (String)value;
        }
        else {
            name = null;
        }
        textView.setText((name == null) ? "" : name);
        final Object value2 = map.get("protocol_key");
        String key;
        if (value2 instanceof String) {
            key = (String)value2;
        }
        else {
            key = null;
        }
        // A missing or non-String protocol_key falls back to "ssh_direct".
        if (key == null) {
            key = "ssh_direct";
        }
        final Object localValue = map.get("is_local");
        Number n2;
        // Accepting any Number lets a Gson-parsed 1.0 count as 1. A missing or non-numeric value
        // means not local.
        if (localValue instanceof Number) {
            n2 = (Number)localValue;
        }
        else {
            n2 = null;
        }
        final int isLocal = (n2 != null) ? n2.intValue() : 0;
        if (isLocal == 1) {
            // Locale.ROOT keeps the upper-casing the same on every device locale. For example,
            // "ssh_direct" with is_local 1 shows "SSH_DIRECT (Local)".
            final String upper = key.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upper, "toUpperCase(...)");
            textView2.setText(upper.concat(" (Local)"));
            imageView3.setVisibility(View.VISIBLE);
            imageView3.setOnClickListener(new MainClickListener(activity, this.dialog, map));
        }
        else {
            final String upper = key.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upper, "toUpperCase(...)");
            textView2.setText(upper);
            // Hidden explicitly because a recycled row may still have it visible from a local
            // tweak.
            imageView3.setVisibility(View.GONE);
        }
        final Object value3 = map.get("icon_path");
        String iconPath;
        if (value3 instanceof String) {
            iconPath = (String)value3;
        }
        else {
            iconPath = null;
        }
        final String s = (iconPath != null) ? iconPath : "";
        // An empty path or the default icon path uses the built-in icon instead of loading one.
        if (s.length() > 0 && !s.equals("/icons/default_tweak.png")) {
            final Object value4 = map.get("icon_base_url");
            String baseUrl;
            if (value4 instanceof String) {
                baseUrl = (String)value4;
            }
            else {
                baseUrl = null;
            }
            // Without a per-item base URL, the activity's server URL is prefixed to the icon path.
            if (baseUrl == null) {
                baseUrl = activity.buildServerUrl();
            }
            activity.loadIcon(TextHelper.concat(baseUrl, s), imageView);
        }
        else {
            imageView.setImageResource(android.R.drawable.ic_menu_manage);
            imageView.setColorFilter(activity.getResources().getColor(R.color.app_ui__fp_text_subtle, activity.getTheme()));
        }
        final String tweakKey = this.tweakKey;
        final SharedPreferences prefs = this.prefs;
        // The per-key selection falls back to the global one
        String selectedJson;
        // A blank tweakKey reads only the global key.
        if (!StringsKt.isBlank(tweakKey)) {
            selectedJson = prefs.getString("selected_tweak_json_".concat(tweakKey), null);
            if (selectedJson == null) {
                selectedJson = prefs.getString("selected_tweak_json", null);
            }
        }
        else {
            selectedJson = prefs.getString("selected_tweak_json", null);
        }
        boolean b;
        if (selectedJson != null && !StringsKt.isBlank(selectedJson)) {
            try {
                final Map map2 = (Map)new Gson().fromJson(selectedJson, new MapTypeToken().getType());
                final Object value5 = map2.get("id");
                final Object value6 = map.get("id");
                // Ids are compared by their toString form. The name is compared only when either
                // id is absent.
                if (value5 != null && value6 != null) {
                    b = Intrinsics.areEqual(value5.toString(), value6.toString());
                }
                else {
                    b = Intrinsics.areEqual(map2.get("name"), map.get("name"));
                }
            }
            catch (Exception ex) {
                b = false;
            }
        }
        else {
            b = false;
        }
        int visibility;
        if (b) {
            visibility = View.VISIBLE;
        }
        else {
            visibility = View.GONE;
        }
        imageView2.setVisibility(visibility);
        inflate.setOnClickListener(new SelectTweakListener(map, this.prefs, activity, this.dialog, this.tweakKey));
        return inflate;
    }
}

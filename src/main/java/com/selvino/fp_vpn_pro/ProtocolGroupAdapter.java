package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Builds one row per protocol group from a map holding "name" (the label) and "key" (the stored
 * group id).
 */
public final class ProtocolGroupAdapter extends ArrayAdapter<Map<String, String>> {
    public final MainActivity activity;
    public final SharedPreferences prefs;

    public ProtocolGroupAdapter(MainActivity mainActivity, List list, SharedPreferences sharedPreferences) {
        super(mainActivity, 0, list);
        this.activity = mainActivity;
        this.prefs = sharedPreferences;
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public final View getView(int position, View convertView, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        MainActivity mainActivity = this.activity;
        if (convertView == null) {
            convertView = mainActivity.getLayoutInflater().inflate(R.layout.item_protocol_group, parent, false);
        }
        Map<String, String> mapItem = getItem(position);
        Intrinsics.checkNotNull(mapItem);
        Map<String, String> map = mapItem;
        String str = map.get("name");
        // A missing name or key becomes an empty string, so an entry without a key never matches
        // the active group.
        if (str == null) {
            str = "";
        }
        String str2 = map.get("key");
        String str3 = str2 != null ? str2 : "";
        View viewFindViewById = convertView.findViewById(R.id.tv_group_name);
        Intrinsics.checkNotNullExpressionValue(viewFindViewById, "findViewById(...)");
        TextView textView = (TextView) viewFindViewById;
        View viewFindViewById2 = convertView.findViewById(R.id.btn_settings);
        Intrinsics.checkNotNullExpressionValue(viewFindViewById2, "findViewById(...)");
        ImageView imageView = (ImageView) viewFindViewById2;
        View viewFindViewById3 = convertView.findViewById(R.id.iv_selected_teddy);
        Intrinsics.checkNotNullExpressionValue(viewFindViewById3, "findViewById(...)");
        ImageView imageView2 = (ImageView) viewFindViewById3;
        textView.setText(str);
        SharedPreferences sharedPreferences = this.prefs;
        // The marker shows only on the row whose key equals active_protocol_group and is hidden
        // otherwise. With nothing stored, the "ssh" row is marked.
        String str4 = sharedPreferences.getString("active_protocol_group", "ssh");
        if (str3.equals(str4 != null ? str4 : "ssh")) {
            imageView2.setVisibility(View.VISIBLE);
        } else {
            imageView2.setVisibility(View.GONE);
        }
        // Listeners are set on every bind because a recycled convertView still carries the
        // listeners of the row it last showed.
        convertView.setOnClickListener(new SelectionClickListener(mainActivity, sharedPreferences, str3, str));
        imageView.setOnClickListener(new ServerSettingsClickListener(mainActivity, str3, str));
        return convertView;
    }
}

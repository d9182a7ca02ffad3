/*
 * Fills reusable rows with the list of protocol groups, each a map holding a name and a key. Each
 * row shows the name and is marked when its key is the stored active group. A row click selects
 * the group through SelectionClickListener, and the settings button hands the key and name to
 * ServerSettingsClickListener.
 */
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

public final class ProtocolGroupAdapter extends ArrayAdapter<Map<String, String>> {
    public final MainActivity activity;
    public final SharedPreferences prefs;

    public ProtocolGroupAdapter(MainActivity mainActivity, List groups, SharedPreferences sharedPreferences) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // ArrayAdapter default.
        super(mainActivity, 0, groups);
        this.activity = mainActivity;
        this.prefs = sharedPreferences;
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public final View getView(int position, View convertView, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        MainActivity mainActivity = this.activity;
        // Recycled rows are reused as they are. Only a missing row is inflated, and it is not
        // attached to parent here.
        if (convertView == null) {
            convertView = mainActivity.getLayoutInflater().inflate(R.layout.item_protocol_group, parent, false);
        }
        Map<String, String> mapItem = getItem(position);
        // A null entry at this position throws here, so groups must contain no null maps.
        Intrinsics.checkNotNull(mapItem);
        Map<String, String> map = mapItem;
        String name = map.get("name");
        // A missing name or key becomes an empty string. An empty key matches only if the stored
        // active group is also empty.
        if (name == null) {
            name = "";
        }
        String keyValue = map.get("key");
        String key = keyValue != null ? keyValue : "";
        View nameView = convertView.findViewById(R.id.tv_group_name);
        Intrinsics.checkNotNullExpressionValue(nameView, "findViewById(...)");
        TextView nameText = (TextView) nameView;
        View settingsView = convertView.findViewById(R.id.btn_settings);
        Intrinsics.checkNotNullExpressionValue(settingsView, "findViewById(...)");
        ImageView settingsButton = (ImageView) settingsView;
        View markerView = convertView.findViewById(R.id.iv_selected_teddy);
        Intrinsics.checkNotNullExpressionValue(markerView, "findViewById(...)");
        ImageView selectedMarker = (ImageView) markerView;
        nameText.setText(name);
        SharedPreferences sharedPreferences = this.prefs;
        // The marker shows only on the row whose key equals active_protocol_group and is hidden
        // otherwise. With nothing stored, the "ssh" row is marked.
        String activeGroup = sharedPreferences.getString("active_protocol_group", "ssh");
        if (key.equals(activeGroup != null ? activeGroup : "ssh")) {
            selectedMarker.setVisibility(View.VISIBLE);
        } else {
            selectedMarker.setVisibility(View.GONE);
        }
        // Listeners are set on every bind, replacing any from the row's previous use, so a
        // recycled row acts on its current key.
        convertView.setOnClickListener(new SelectionClickListener(mainActivity, sharedPreferences, key, name));
        settingsButton.setOnClickListener(new ServerSettingsClickListener(mainActivity, key, name));
        return convertView;
    }
}

/*
 * Builds each server row in code, not from a layout: a compass icon, the server name, an info
 * button and, for every index other than 0, a delete button. The row whose index matches
 * selectedIndex gets a mauve border and a bold name. The row, info and delete clicks go to
 * separate listener objects that share this adapter's activity, preferences, dialog and item list.
 */
package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ServerListAdapter extends ArrayAdapter {
    public final MainActivity activity;
    public final float density;
    /**
     * Compared with each ServerItem's own index field, not with its list position.
     */
    public final int selectedIndex;
    /**
     * Passed only to the delete listener; the rows themselves come from the servers list given to
     * the superclass.
     */
    public final ArrayList items;
    public final SharedPreferences preferences;
    public final AlertDialog callback;

    public ServerListAdapter(MainActivity activity,
                                ArrayList<ServerItem> servers,
                                float density,
                                int selectedIndex,
                                ArrayList<ServerItem> items,
                                SharedPreferences preferences,
                                AlertDialog callback) {
        // Resource id 0 is passed because getView builds every row itself and never inflates a
        // layout.
        super(activity, 0, servers);
        this.activity = activity;
        this.density = density;
        this.selectedIndex = selectedIndex;
        this.items = items;
        this.preferences = preferences;
        this.callback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Object item = getItem(position);
        Intrinsics.checkNotNull(item);
        final ServerItem server = (ServerItem) item;
        // convertView is ignored, so each call creates fresh views.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        float density = this.density;
        // Sizes are in dp scaled by density. At density 2.0 the row gets 28 px padding left and
        // right and 24 px top and bottom, and the icon is 40 by 40 px.
        int padding = (int) (14 * density);
        int paddingV = (int) (12 * density);
        layout.setPadding(padding, paddingV, padding, paddingV);
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // Starts true and is cleared below when the indices differ, which is the same test used
        // for the background.
        boolean selected = true;
        layout.setClickable(true);
        layout.setFocusable(true);
        int serverIndex = server.index;
        int selectedIndex = this.selectedIndex;
        layout.setBackgroundResource(serverIndex == selectedIndex ? R.drawable.border_box_mauve : R.drawable.border_box);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(android.R.drawable.ic_menu_compass);
        MainActivity mainActivity = this.activity;
        icon.setColorFilter(icon.getResources().getColor(R.color.app_ui__fp_text_subtle, mainActivity.getTheme()));
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int) (20 * density), (int) (20 * density));
        iconParams.setMarginEnd((int) (10 * density));
        icon.setLayoutParams(iconParams);
        layout.addView(icon);
        TextView nameText = new TextView(getContext());
        nameText.setText(server.name);
        nameText.setTextColor(nameText.getResources().getColor(R.color.app_ui__fp_text_primary, mainActivity.getTheme()));
        nameText.setTextSize(14.0f);
        if (serverIndex != selectedIndex) {
            selected = false;
        }
        nameText.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // Width 0 with weight 1 lets the name take all the space left after the icon and buttons.
        nameText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        layout.addView(nameText);
        ImageView infoButton = new ImageView(getContext());
        infoButton.setImageResource(android.R.drawable.ic_dialog_info);
        infoButton.setColorFilter(infoButton.getResources().getColor(R.color.app_ui__fp_mauve, mainActivity.getTheme()));
        // This padding is in raw pixels, not scaled by density.
        infoButton.setPadding(8, 8, 8, 8);
        infoButton.setOnClickListener(new InfoClickListener(2, infoButton, server));
        layout.addView(infoButton);
        ArrayList items = this.items;
        SharedPreferences preferences = this.preferences;
        // The server with index 0 is shown without a delete button.
        if (serverIndex > 0) {
            ImageView deleteButton = new ImageView(getContext());
            deleteButton.setImageResource(android.R.drawable.ic_menu_delete);
            deleteButton.setColorFilter(deleteButton.getResources().getColor(android.R.color.holo_red_light, mainActivity.getTheme()));
            deleteButton.setPadding(8, 8, 8, 8);
            deleteButton.setOnClickListener(new DeleteServerClickListener(this.selectedIndex, preferences, server, mainActivity, this.callback, items));
            layout.addView(deleteButton);
        }
        layout.setOnClickListener(new SelectionClickListener(server, preferences, mainActivity, this.callback));
        return layout;
    }

}

/*
 * Supplies rows for a list of apps with checkboxes, where each row shows an AppEntry's icon, name
 * and package name. A row's checkbox is checked when the package name is in the shared selected
 * set. Items are always read through model.element, so another component can swap the list, as
 * SearchTextWatcher does, and then call notifyDataSetChanged. The selected set is the caller's own
 * instance, and checkbox changes go to a listener built around that set and the row's item.
 */
package com.selvino.fp_vpn_pro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.List;

import kotlin.jvm.internal.Ref;

public final class CheckableListAdapter extends BaseAdapter {

    public final Ref.ObjectRef model;
    public final MainActivity activity;
    /**
     * Shared with the caller and keyed by package name, so two entries with the same package
     * always show the same checked state.
     */
    public final LinkedHashSet<String> selected;

    public CheckableListAdapter(Ref.ObjectRef model, MainActivity activity, LinkedHashSet<String> selectedPackages) {
        this.model = model;
        this.activity = activity;
        this.selected = selectedPackages;
    }

    @Override
    public final int getCount() {
        // Reads model.element on every call, so replacing that list and then notifying changes what is
        // shown.
        return ((List) model.element).size();
    }

    @Override
    public final Object getItem(int position) {
        return ((List) model.element).get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = this.activity.getLayoutInflater().inflate(R.layout.item_app_checkable, parent, false);
        }
        ImageView icon = view.findViewById(R.id.ivAppIcon);
        TextView nameView = view.findViewById(R.id.tvAppTitle);
        TextView packageView = view.findViewById(R.id.tvAppPackage);
        CheckBox checkBox = view.findViewById(R.id.cbAppSelected);
        AppEntry item = (AppEntry) ((List) model.element).get(position);
        String packageName = item.packageName;
        icon.setImageDrawable(item.icon);
        nameView.setText(item.name);
        packageView.setText(packageName);
        // The old listener is removed before setChecked because a recycled row still carries the
        // listener of its previous item, which would otherwise fire for the wrong entry and change
        // the selection.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(this.selected.contains(packageName));
        checkBox.setOnCheckedChangeListener(new CheckedToggleListener(this.selected, 1, item));
        view.setOnClickListener(new GalleryOrToggleClickListener(5, checkBox));
        return view;
    }
}

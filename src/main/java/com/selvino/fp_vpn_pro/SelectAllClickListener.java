package com.selvino.fp_vpn_pro;

import android.view.View;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * kind 0 adds the package name of every app in appsRef.g to selected, and any other kind removes
 * them. Packages outside appsRef.g stay as they are. Adding a package already present, or removing
 * one that is absent, changes nothing.
 */
public final class SelectAllClickListener implements View.OnClickListener {
    public final int kind;
    public final CheckableListAdapter adapter;
    public final E1.j_2 appsRef;
    public final LinkedHashSet selected;

    public SelectAllClickListener(E1.j_2 appsRef, CheckableListAdapter checkableListAdapter, LinkedHashSet linkedHashSet, int kind) {
        this.kind = kind;
        this.appsRef = appsRef;
        this.adapter = checkableListAdapter;
        this.selected = linkedHashSet;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        E1.j_2 appsRef = this.appsRef;
        switch (this.kind) {
            case 0:
                int i2 = MainActivity.defaultIndex;
                Iterator it = ((Iterable) appsRef.g).iterator();
                while (it.hasNext()) {
                    this.selected.add(((AppEntry) it.next()).packageName);
                }
                // Notifies the adapter so the visible checkboxes redraw from the updated set.
                this.adapter.notifyDataSetChanged();
                break;
            default:
                int i3 = MainActivity.defaultIndex;
                Iterator it2 = ((Iterable) appsRef.g).iterator();
                while (it2.hasNext()) {
                    this.selected.remove(((AppEntry) it2.next()).packageName);
                }
                this.adapter.notifyDataSetChanged();
                break;
        }
    }
}

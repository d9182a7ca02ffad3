package com.selvino.fp_vpn_pro;

import android.view.View;

import java.util.Iterator;
import java.util.LinkedHashSet;

import kotlin.jvm.internal.Ref;

/**
 * kind 0 adds the package name of every app in appsRef.element to selected, and any other kind removes
 * them. Packages outside appsRef.element stay as they are. Adding a package already present, or removing
 * one that is absent, changes nothing.
 */
public final class SelectAllClickListener implements View.OnClickListener {
    public final int kind;
    public final CheckableListAdapter adapter;
    public final Ref.ObjectRef appsRef;
    public final LinkedHashSet selected;

    public SelectAllClickListener(Ref.ObjectRef appsRef, CheckableListAdapter checkableListAdapter, LinkedHashSet linkedHashSet, int kind) {
        this.kind = kind;
        this.appsRef = appsRef;
        this.adapter = checkableListAdapter;
        this.selected = linkedHashSet;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        Ref.ObjectRef appsRef = this.appsRef;
        switch (this.kind) {
            case 0:
                Iterator it = ((Iterable) appsRef.element).iterator();
                while (it.hasNext()) {
                    this.selected.add(((AppEntry) it.next()).packageName);
                }
                // Notifies the adapter so the visible checkboxes redraw from the updated set.
                this.adapter.notifyDataSetChanged();
                break;
            default:
                Iterator it2 = ((Iterable) appsRef.element).iterator();
                while (it2.hasNext()) {
                    this.selected.remove(((AppEntry) it2.next()).packageName);
                }
                this.adapter.notifyDataSetChanged();
                break;
        }
    }
}

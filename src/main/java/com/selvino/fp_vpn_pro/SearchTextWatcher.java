/*
 * Filters lists as the user types, in one of three modes chosen at construction. Mode 0, the app
 * list, works in afterTextChanged: it reads the full list from items and publishes the matches
 * through the shared holder. Mode 1, the server list, works in onTextChanged and rebuilds items in
 * place from the source list. Any other mode hands the text to MainActivity.filterServers. The
 * adapter must match the mode, because each branch casts it to CheckableListAdapter,
 * ServerListAdapter or TweakAdapter.
 */
package com.selvino.fp_vpn_pro;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Ref;

public final class SearchTextWatcher implements TextWatcher {

    public final int mode;                        // 0: filtre d'applis · 1: filtre de serveurs · autre: MainActivity.filterServers
    public final Serializable source;             // holder ou liste d'origine
    public final ArrayList items;                 // liste cible à reconstruire
    public final BaseAdapter adapter;

    /**
     * Used for mode 1 and the delegating modes. items is the list being rebuilt and source keeps
     * every entry, so the results widen again when text is deleted.
     */
    public SearchTextWatcher(ArrayList items, ArrayList source, ArrayAdapter adapter, int mode) {
        this.mode = mode;
        this.items = items;
        this.source = source;
        this.adapter = adapter;
    }

    public SearchTextWatcher(Ref.ObjectRef holder, ArrayList items, CheckableListAdapter adapter) {
        this.mode = 0;
        this.source = holder;
        this.items = items;
        this.adapter = adapter;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (mode) {
            case 0: {
                return;
            }
            case 1: {
                // Example: "  Paris " becomes "paris", which matches a server named "Paris-1" or
                // any address containing "paris". An empty query after trimming copies the whole
                // source list back.
                String stripped = s != null ? StringsKt.trim(s.toString()).toString() : "";
                String query = stripped.toLowerCase(Locale.ROOT);
                ArrayList source = (ArrayList) this.source;
                ArrayList target = this.items;
                // Clearing before refilling means results never pile up across keystrokes, and
                // items keeps the same list object throughout.
                target.clear();
                if (query.length() == 0) {
                    target.addAll(source);
                } else {
                    for (Object serverItem : source) {
                        ServerItem server = (ServerItem) serverItem;
                        String name = server.name.toLowerCase(Locale.ROOT);
                        if (StringsKt.contains(name, query, false) ||
                            StringsKt.contains(server.address.toLowerCase(Locale.ROOT), query, false)) {
                            target.add(serverItem);
                        }
                    }
                }
                ((ServerListAdapter) this.adapter).notifyDataSetChanged();
                return;
            }
            default: {
                // The text is neither trimmed nor lowercased here, so filterServers receives it
                // exactly as typed, with null turned into an empty string.
                String query = s != null ? s.toString() : "";
                ArrayList servers = (ArrayList) this.source;
                TweakAdapter tweakAdapter = (TweakAdapter) this.adapter;
                MainActivity.filterServers(this.items, servers, tweakAdapter, query);
                return;
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (mode) {
            case 0: {
                // Unlike mode 1, the query is not trimmed first. A null Editable
                // becomes the text "null".
                String query = String.valueOf(s).toLowerCase(Locale.ROOT);
                ArrayList filtered = new ArrayList();
                // Reads the full app list from items and stores the result in holder.element, leaving
                // items unchanged. The adapter reads holder.element, so it must be set before notifying.
                for (Object appItem : this.items) {
                    AppEntry app = (AppEntry) appItem;
                    String name = app.name.toLowerCase(Locale.ROOT);
                    // An empty query matches every app, because every string contains the empty
                    // string.
                    if (StringsKt.contains(name, query, false) ||
                        StringsKt.contains(app.packageName.toLowerCase(Locale.ROOT), query, false)) {
                        filtered.add(appItem);
                    }
                }
                Ref.ObjectRef holder = (Ref.ObjectRef) this.source;
                holder.element = CollectionsKt.toList(filtered);
                ((CheckableListAdapter) this.adapter).notifyDataSetChanged();
                return;
            }
            default: {
                return;
            }
        }
    }
}

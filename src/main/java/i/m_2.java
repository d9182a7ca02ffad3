package i;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * appcompat's MenuBuilder under its short names: e receives its callbacks, l is the show-as-action
 * flag given to each item added, w and v stop and restart dispatching item changes.
 */
public final class m_2 extends MenuBuilder {
    public k_2 e;
    public int l;

    public m_2(Context context) {
        super(context);
        setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                return e != null && e.d(m_2.this, item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
                if (e != null) {
                    e.e(m_2.this);
                }
            }
        });
    }

    @Override
    protected MenuItem addInternal(int group, int id, int categoryOrder, CharSequence title) {
        MenuItem item = super.addInternal(group, id, categoryOrder, title);
        item.setShowAsAction(l);
        return item;
    }

    public void w() {
        stopDispatchingItemsChanged();
    }

    public void v() {
        startDispatchingItemsChanged();
    }
}

package d;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * An action mode bound to an I_2; its menu i reports item and change events back to this mode.
 */
public final class H_2 extends h.a_2 implements i.k_2 {
    public WeakReference k;
    public final I_2 l;
    public final Context h;
    public A0.t_2 j;
    public final i.m_2 i;

    public H_2(I_2 actionBar, Context context, A0.t_2 callback) {
        l = actionBar;
        h = context;
        j = callback;
        i.m_2 menu = new i.m_2(context);
        menu.l = 1;
        i = menu;
        i.e = this;
    }

    // Finishes this mode; while deferred, the callback is handed to the action bar instead
    @Override
    public final void a() {
        I_2 actionBar = l;
        // This does nothing unless the bar's u still points to this mode, so finishing twice is
        // harmless.
        if (actionBar.u != this) {
            return;
        }
        // While B is set, the mode and callback are parked in v and w; G_2 kind 0 later calls Q
        // and clears them.
        if (actionBar.B) {
            actionBar.v = this;
            actionBar.w = j;
        } else {
            j.Q(this);
        }
        // Clearing j makes d and e ignore menu events after finishing.
        j = null;
        actionBar.g0(false);
        ActionBarContextView contextView = actionBar.r;
        contextView.closeMode();
        actionBar.o.setHideOnContentScrollEnabled(actionBar.G);
        // u is cleared last; until then i still treats this mode as current.
        actionBar.u = null;
    }

    @Override
    public final View b() {
        // The custom view is held weakly, so this returns null when none was set or it has been
        // collected.
        Reference ref = k;
        if (ref != null) {
            return (View) ref.get();
        }
        return null;
    }

    @Override
    public final i.m_2 c() {
        return i;
    }

    @Override
    public final boolean d(i.m_2 menu, MenuItem item) {
        A0.t_2 callback = j;
        if (callback != null) {
            return callback.g.onActionItemClicked(this, item);
        }
        return false;
    }

    @Override
    public final void e(i.m_2 menu) {
        // Menu changes after finishing are ignored because j is then null.
        if (j != null) {
            i();
            l.r.showOverflowMenu();
        }
    }

    @Override
    public final MenuInflater f() {
        return new androidx.appcompat.view.SupportMenuInflater(h);
    }

    @Override
    public final CharSequence g() {
        return l.r.getSubtitle();
    }

    @Override
    public final CharSequence h() {
        return l.r.getTitle();
    }

    @Override
    public final void i() {
        // Only the mode the bar currently holds in u refreshes its menu.
        if (l.u != this) {
            return;
        }
        i.m_2 menu = i;
        menu.w();
        try {
            j.R(this, menu);
        } finally {
            // v runs in finally so it is always paired with w, even when R throws.
            menu.v();
        }
    }

    @Override
    public final boolean j() {
        return l.r.isTitleOptional();
    }

    @Override
    public final void k(View view) {
        l.r.setCustomView(view);
        k = new WeakReference<>(view);
    }

    @Override
    public final void l(int resId) {
        m(l.m.getResources().getString(resId));
    }

    @Override
    public final void m(CharSequence sequence) {
        l.r.setSubtitle(sequence);
    }

    @Override
    public final void n(int resId) {
        o(l.m.getResources().getString(resId));
    }

    @Override
    public final void o(CharSequence sequence) {
        l.r.setTitle(sequence);
    }

    @Override
    public final void p(boolean optional) {
        this.g = optional;
        l.r.setTitleOptional(optional);
    }
}

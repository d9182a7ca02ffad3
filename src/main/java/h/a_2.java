package h;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.view.ActionMode;

/**
 * appcompat's ActionMode under its short member names: each real method hands on to the short
 * one, and g is the title-optional hint.
 */
public abstract class a_2 extends ActionMode {
    public boolean g;

    public abstract void a();

    public abstract View b();

    public abstract Menu c();

    public abstract MenuInflater f();

    public abstract CharSequence g();

    public abstract CharSequence h();

    public abstract void i();

    public abstract boolean j();

    public abstract void k(View view);

    public abstract void l(int resId);

    public abstract void m(CharSequence subtitle);

    public abstract void n(int resId);

    public abstract void o(CharSequence title);

    public abstract void p(boolean titleOptional);

    @Override
    public void finish() {
        a();
    }

    @Override
    public View getCustomView() {
        return b();
    }

    @Override
    public Menu getMenu() {
        return c();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return f();
    }

    @Override
    public CharSequence getSubtitle() {
        return g();
    }

    @Override
    public CharSequence getTitle() {
        return h();
    }

    @Override
    public void invalidate() {
        i();
    }

    @Override
    public boolean isTitleOptional() {
        return j();
    }

    @Override
    public void setCustomView(View view) {
        k(view);
    }

    @Override
    public void setSubtitle(int resId) {
        l(resId);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        m(subtitle);
    }

    @Override
    public void setTitle(int resId) {
        n(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        o(title);
    }

    @Override
    public void setTitleOptionalHint(boolean titleOptional) {
        p(titleOptional);
    }

    @Override
    public boolean getTitleOptionalHint() {
        return g;
    }
}

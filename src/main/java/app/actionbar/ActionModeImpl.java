package app.actionbar;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * An action mode bound to a DecorActionBar; its menu reports item and change events back to this
 * mode.
 */
public final class ActionModeImpl extends ActionMode implements MenuBuilder.Callback {
    public WeakReference customView;
    public final DecorActionBar bar;
    public final Context actionModeContext;
    public ActionMode.Callback modeCallback;
    public final MenuBuilder menu;

    public ActionModeImpl(DecorActionBar actionBar, Context context, ActionMode.Callback callback) {
        bar = actionBar;
        actionModeContext = context;
        modeCallback = callback;
        MenuBuilder builder = new MenuBuilder(context);
        builder.setDefaultShowAsAction(1);
        menu = builder;
        menu.setCallback(this);
    }

    // Finishes this mode; while deferred, the callback is handed to the action bar instead
    @Override
    public final void finish() {
        DecorActionBar actionBar = bar;
        // This does nothing unless the bar's actionMode still points to this mode, so finishing twice is
        // harmless.
        if (actionBar.actionMode != this) {
            return;
        }
        // While hiddenBySystem is set, the mode and callback are parked in deferredDestroyActionMode
        // and deferredModeDestroyCallback; BarAnimationListener kind 0 later calls
        // onDestroyActionMode and clears them.
        if (actionBar.hiddenBySystem) {
            actionBar.deferredDestroyActionMode = this;
            actionBar.deferredModeDestroyCallback = modeCallback;
        } else {
            modeCallback.onDestroyActionMode(this);
        }
        // Clearing modeCallback makes onMenuItemSelected and onMenuModeChange ignore menu events
        // after finishing.
        modeCallback = null;
        actionBar.animateToMode(false);
        ActionBarContextView contextView = actionBar.contextView;
        contextView.closeMode();
        actionBar.overlayLayout.setHideOnContentScrollEnabled(actionBar.hideOnContentScroll);
        // actionMode is cleared last; until then invalidate still treats this mode as current.
        actionBar.actionMode = null;
    }

    @Override
    public final View getCustomView() {
        // The custom view is held weakly, so this returns null when none was set or it has been
        // collected.
        Reference ref = customView;
        if (ref != null) {
            return (View) ref.get();
        }
        return null;
    }

    @Override
    public final MenuBuilder getMenu() {
        return menu;
    }

    @Override
    public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        ActionMode.Callback callback = modeCallback;
        if (callback != null) {
            return callback.onActionItemClicked(this, item);
        }
        return false;
    }

    @Override
    public final void onMenuModeChange(MenuBuilder menu) {
        // Menu changes after finishing are ignored because modeCallback is then null.
        if (modeCallback != null) {
            invalidate();
            bar.contextView.showOverflowMenu();
        }
    }

    @Override
    public final MenuInflater getMenuInflater() {
        return new androidx.appcompat.view.SupportMenuInflater(actionModeContext);
    }

    @Override
    public final CharSequence getSubtitle() {
        return bar.contextView.getSubtitle();
    }

    @Override
    public final CharSequence getTitle() {
        return bar.contextView.getTitle();
    }

    @Override
    public final void invalidate() {
        // Only the mode the bar currently holds in actionMode refreshes its menu.
        if (bar.actionMode != this) {
            return;
        }
        MenuBuilder menu = this.menu;
        menu.stopDispatchingItemsChanged();
        try {
            modeCallback.onPrepareActionMode(this, menu);
        } finally {
            // startDispatchingItemsChanged runs in finally so it is always paired with
            // stopDispatchingItemsChanged, even when onPrepareActionMode throws.
            menu.startDispatchingItemsChanged();
        }
    }

    @Override
    public final boolean isTitleOptional() {
        return bar.contextView.isTitleOptional();
    }

    @Override
    public final void setCustomView(View view) {
        bar.contextView.setCustomView(view);
        customView = new WeakReference<>(view);
    }

    @Override
    public final void setSubtitle(int resId) {
        setSubtitle(bar.context.getResources().getString(resId));
    }

    @Override
    public final void setSubtitle(CharSequence sequence) {
        bar.contextView.setSubtitle(sequence);
    }

    @Override
    public final void setTitle(int resId) {
        setTitle(bar.context.getResources().getString(resId));
    }

    @Override
    public final void setTitle(CharSequence sequence) {
        bar.contextView.setTitle(sequence);
    }

    @Override
    public final void setTitleOptionalHint(boolean optional) {
        super.setTitleOptionalHint(optional);
        bar.contextView.setTitleOptional(optional);
    }
}

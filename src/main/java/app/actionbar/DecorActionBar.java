package app.actionbar;

import android.content.Context;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.ViewPropertyAnimatorCompatSet;
import androidx.appcompat.widget.ActionBarContainer;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionBarOverlayLayout;

/**
 * The window's action bar (appcompat's WindowDecorActionBar, whose members are package-private) as
 * its action mode ActionModeImpl and animation listener BarAnimationListener use it.
 */
public final class DecorActionBar {
    public Context context;
    public ActionBarOverlayLayout overlayLayout;
    public ActionBarContainer containerView;
    public ActionBarContextView contextView;
    public View contentView;
    // The current action mode, and the mode and callback parked while the bar hides.
    public ActionModeImpl actionMode;
    public ActionMode deferredDestroyActionMode;
    public ActionMode.Callback deferredModeDestroyCallback;
    public boolean contentAnimations;
    public boolean hiddenBySystem;
    public ViewPropertyAnimatorCompatSet currentShowAnim;
    public boolean hideOnContentScroll;

    /**
     * Shows the context view for an action mode, or hides it when the mode ends, with the context
     * view's own fade.
     */
    public void animateToMode(boolean toActionMode) {
        contextView.animateToVisibility(toActionMode ? View.VISIBLE : View.GONE);
    }
}

package app.actionbar;

import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.ActionBarOverlayLayout;
import androidx.core.view.ViewCompat;

public final class BarAnimationListener extends androidx.core.view.ViewPropertyAnimatorListenerAdapter {
    public final int kind;
    public final DecorActionBar actionBar;

    /**
     * The kind is fixed at construction and selects the branch taken in onAnimationEnd.
     */
    public BarAnimationListener(DecorActionBar actionBar, int kind) {
        this.kind = kind;
        this.actionBar = actionBar;
    }

    // Kind 0: the bar has been hidden; any other kind: the bar has been shown
    @Override
    public final void onAnimationEnd(View view) {
        int kind = this.kind;
        DecorActionBar actionBar = this.actionBar;
        switch (kind) {
            case 0:
                {
                    // Translations are reset only when contentAnimations is set and contentView is
                    // non-null; containerView is hidden in every case.
                    if (actionBar.contentAnimations) {
                        View contentView = actionBar.contentView;
                        if (contentView != null) {
                            contentView.setTranslationY(0.0F);
                            actionBar.containerView.setTranslationY(0.0F);
                        }
                    }
                    actionBar.containerView.setVisibility(8);
                    actionBar.containerView.setTransitioning(false);
                    actionBar.currentShowAnim = null;
                    ActionMode.Callback callback = actionBar.deferredModeDestroyCallback;
                    // The callback deferred by ActionModeImpl.finish is invoked once with the saved
                    // mode, then both fields are cleared so it cannot fire again.
                    if (callback != null) {
                        callback.onDestroyActionMode(actionBar.deferredDestroyActionMode);
                        actionBar.deferredDestroyActionMode = null;
                        actionBar.deferredModeDestroyCallback = null;
                    }
                    ActionBarOverlayLayout overlay = actionBar.overlayLayout;
                    if (overlay != null) {
                        ViewCompat.requestApplyInsets(overlay);
                    }
                    return;
                }
            default:
                actionBar.currentShowAnim = null;
                actionBar.containerView.requestLayout();
                return;
        }
    }
}

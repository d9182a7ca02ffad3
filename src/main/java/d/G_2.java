package d;

import I.T_2;

import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import java.util.WeakHashMap;

public final class G_2 extends androidx.core.view.ViewPropertyAnimatorListenerAdapter {
    public final int e;
    public final I_2 f;

    /**
     * The kind is fixed at construction and selects the branch taken in a.
     */
    public G_2(I_2 actionBar, int kind) {
        e = kind;
        f = actionBar;
    }

    // Kind 0: the bar has been hidden; any other kind: the bar has been shown
    @Override
    public final void onAnimationEnd(View view) {
        int kind = this.e;
        I_2 actionBar = this.f;
        switch (kind) {
            case 0:
                {
                    // Translations are reset only when A is set and s is non-null; p is hidden in
                    // every case.
                    if (actionBar.A) {
                        View contentView = actionBar.s;
                        if (contentView != null) {
                            contentView.setTranslationY(0.0F);
                            actionBar.p.setTranslationY(0.0F);
                        }
                    }
                    actionBar.p.setVisibility(8);
                    actionBar.p.setTransitioning(false);
                    actionBar.E = null;
                    A0.t_2 callback = actionBar.w;
                    // The callback deferred by H_2.a is invoked once with the saved mode, then
                    // both fields are cleared so it cannot fire again.
                    if (callback != null) {
                        callback.Q(actionBar.v);
                        actionBar.v = null;
                        actionBar.w = null;
                    }
                    ActionBarOverlayLayout overlay = actionBar.o;
                    if (overlay != null) {
                        WeakHashMap viewMap = T_2.a;
                        I.E_2.c(overlay);
                    }
                    return;
                }
            default:
                actionBar.E = null;
                actionBar.p.requestLayout();
                return;
        }
    }
}

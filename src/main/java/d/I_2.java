package d;

import android.content.Context;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.ViewPropertyAnimatorCompatSet;
import androidx.appcompat.widget.ActionBarContainer;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionBarOverlayLayout;

/**
 * The window's action bar (appcompat's WindowDecorActionBar) as its action mode H_2 and animation
 * listener G_2 use it.
 */
public final class I_2 {
    public Context m;
    public ActionBarOverlayLayout o;
    public ActionBarContainer p;
    public ActionBarContextView r;
    public View s;
    // The current action mode, and the mode and callback parked while the bar hides.
    public H_2 u;
    public ActionMode v;
    public A0.t_2 w;
    public boolean A;
    public boolean B;
    public ViewPropertyAnimatorCompatSet E;
    public boolean G;

    /**
     * Shows the context view for an action mode, or hides it when the mode ends, with the context
     * view's own fade.
     */
    public void g0(boolean toActionMode) {
        r.animateToVisibility(toActionMode ? View.VISIBLE : View.GONE);
    }
}

package A0;

import android.view.Menu;

import androidx.appcompat.view.ActionMode;

/**
 * Wraps an action mode's callback (appcompat's ActionModeCallbackWrapper): g is the wrapped
 * callback, Q reports the mode destroyed and R asks it to prepare the menu.
 */
public final class t_2 {
    public final ActionMode.Callback g;

    public t_2(ActionMode.Callback wrapped) {
        this.g = wrapped;
    }

    public void Q(ActionMode mode) {
        g.onDestroyActionMode(mode);
    }

    public boolean R(ActionMode mode, Menu menu) {
        return g.onPrepareActionMode(mode, menu);
    }
}

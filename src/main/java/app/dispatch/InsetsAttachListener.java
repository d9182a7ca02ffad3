/*
 * A one-shot attach listener: when its view is attached to a window, it unregisters itself and
 * asks for window insets to be dispatched again to that view. Detaching is ignored.
 */
package app.dispatch;

import androidx.core.view.ViewCompat;

import android.view.View;

public final class InsetsAttachListener implements View.OnAttachStateChangeListener {
    @Override
    public final void onViewAttachedToWindow(View view) {
        // Removing itself first means the insets request is made once for each registration, not
        // on every later reattach of the view.
        view.removeOnAttachStateChangeListener(this);
        ViewCompat.requestApplyInsets(view);
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}

package app.dispatch;

import app.view.InsetsRequester;
import app.view.ViewRegistry;

import android.view.View;

import java.util.WeakHashMap;

/**
 * Requests insets once the view is attached, then stops listening.
 */
public final class InsetsAttachListener implements View.OnAttachStateChangeListener {
    @Override
    public final void onViewAttachedToWindow(View view) {
        // Removed first, so each registration acts on one attach only.
        view.removeOnAttachStateChangeListener(this);
        WeakHashMap weakHashMap = ViewRegistry.tags;
        InsetsRequester.requestApplyInsets(view);
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}

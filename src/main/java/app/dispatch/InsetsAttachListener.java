package app.dispatch;

import I.T_2;

import androidx.core.view.ViewCompat;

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
        WeakHashMap weakHashMap = T_2.a;
        ViewCompat.requestApplyInsets(view);
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}

package views;

import android.view.View;

/**
 * The view that an insets controller works on (core's SoftwareKeyboardControllerCompat keeps it
 * the same way).
 */
public final class ViewWrapper {
    public final View view;

    public ViewWrapper(View view) {
        this.view = view;
    }
}

/*
 * Hands the window and its wrapped view to the shared base controller, adding no behaviour of its
 * own for its API range.
 */
package compat;

import android.view.Window;

import insets.InsetsController;
import views.ViewWrapper;

/**
 * The insets controller for API 26 to 29.
 */
public final class InsetsControllerApi26 extends InsetsController {
    public InsetsControllerApi26(Window window, ViewWrapper viewWrapper) {
        super(window, viewWrapper);
    }
}

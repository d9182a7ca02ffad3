/*
 * Passes the window and wrapped view straight to the shared base controller and adds no behaviour
 * for older API levels.
 */
package compat;

import android.view.Window;

import insets.InsetsController;
import views.ViewWrapper;

/**
 * The insets controller below API 26.
 */
public final class LegacyInsetsController extends InsetsController {
    public LegacyInsetsController(Window window, ViewWrapper viewWrapper) {
        super(window, viewWrapper);
    }
}

package compat;

import android.view.WindowInsetsController;

import insets.InsetsController;
import views.ViewWrapper;

/**
 * The insets controller for API 30 and later; its window is set by the caller after construction,
 * and core's compat controller reaches the window's own insets controller through it.
 */
public final class InsetsControllerApi30 extends InsetsController {
    public InsetsControllerApi30(WindowInsetsController insetsController, ViewWrapper viewWrapper) {
        super(null, viewWrapper);
    }
}

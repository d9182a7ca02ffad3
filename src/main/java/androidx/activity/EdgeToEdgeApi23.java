/*
 * Prepares a window for edge-to-edge drawing. It stops the decor from fitting system windows,
 * paints the status bar with the scrim that its dark flag selects and the navigation bar with its
 * style's dark scrim, then wraps the view and picks an insets controller by running API level to
 * set the status bar icon appearance. The controller is a local built on each call, so calling
 * again just reapplies the same settings.
 */
package androidx.activity;

import android.os.Build;
import android.view.View;
import android.view.Window;

import compat.InsetsControllerApi26;
import compat.InsetsControllerApi30;
import compat.LegacyInsetsController;
import app.config.MathUtils;
import insets.InsetsController;
import views.ViewWrapper;

import kotlin.jvm.internal.Intrinsics;

/**
 * Applies bar colors and icon appearance. Only the status bar color follows its dark flag; the
 * navigation bar always gets its style's darkScrim.
 */
public final class EdgeToEdgeApi23 implements EdgeToEdgeImpl {
    @Override
    public void setUp(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view, boolean isStatusBarDark, boolean isNavigationBarDark) {
        Intrinsics.checkNotNullParameter(statusBarStyle, "statusBarStyle");
        Intrinsics.checkNotNullParameter(navigationBarStyle, "navigationBarStyle");
        Intrinsics.checkNotNullParameter(window, "window");
        Intrinsics.checkNotNullParameter(view, "view");
        MathUtils.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(isStatusBarDark ? statusBarStyle.darkScrim : statusBarStyle.lightScrim);
        window.setNavigationBarColor(navigationBarStyle.darkScrim);
        ViewWrapper viewWrapper = new ViewWrapper(view);
        int sdkInt = Build.VERSION.SDK_INT;
        // Pick the insets controller implementation for the running API level.
        InsetsController insetsController;
        if (sdkInt >= 30) {
            InsetsControllerApi30 controllerApi30 = new InsetsControllerApi30(window.getInsetsController(), viewWrapper);
            insetsController = controllerApi30;
            // The API 30 controller is also given the window, assigned after construction, besides
            // the platform insets controller.
            controllerApi30.window = window;
        } else {
            insetsController = sdkInt >= 26 ? new InsetsControllerApi26(window, viewWrapper) : new LegacyInsetsController(window, viewWrapper);
        }
        // A light appearance means dark icons, so the flag is inverted: isStatusBarDark true gives
        // light icons.
        insetsController.setAppearanceLightStatusBars(!isStatusBarDark);
    }
}

/*
 * Prepares a window for edge-to-edge drawing with both bars styled. Decor fitting is turned off,
 * and each bar is painted with the scrim its own dark flag selects. An insets controller chosen by
 * API level then sets both icon appearances from the same flags. For example, a dark status bar
 * with a light navigation bar gets statusBarStyle.darkScrim, navigationBarStyle.lightScrim, light
 * status icons and dark navigation icons.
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
 * Both bar colors and both appearances follow their own dark flags: a dark bar takes its style's
 * darkScrim, otherwise lightScrim.
 */
public final class EdgeToEdgeApi26 implements EdgeToEdgeImpl {
    @Override
    public void setUp(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view, boolean isStatusBarDark, boolean isNavigationBarDark) {
        Intrinsics.checkNotNullParameter(statusBarStyle, "statusBarStyle");
        Intrinsics.checkNotNullParameter(navigationBarStyle, "navigationBarStyle");
        Intrinsics.checkNotNullParameter(window, "window");
        Intrinsics.checkNotNullParameter(view, "view");
        MathUtils.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(isStatusBarDark ? statusBarStyle.darkScrim : statusBarStyle.lightScrim);
        window.setNavigationBarColor(isNavigationBarDark ? navigationBarStyle.darkScrim : navigationBarStyle.lightScrim);
        ViewWrapper viewWrapper = new ViewWrapper(view);
        int sdkInt = Build.VERSION.SDK_INT;
        // Pick the insets controller implementation for the running API level.
        InsetsController insetsController;
        if (sdkInt >= 30) {
            InsetsControllerApi30 controllerApi30 = new InsetsControllerApi30(window.getInsetsController(), viewWrapper);
            insetsController = controllerApi30;
            // Only the API 30 path also receives the window, assigned after construction.
            controllerApi30.window = window;
        } else if (sdkInt >= 26) {
            insetsController = new InsetsControllerApi26(window, viewWrapper);
        } else {
            insetsController = new LegacyInsetsController(window, viewWrapper);
        }
        insetsController.setAppearanceLightStatusBars(!isStatusBarDark);
        // Each appearance is the inverse of its dark flag, matching the colors chosen above, so
        // the icons contrast with the painted bar.
        insetsController.setAppearanceLightNavigationBars(!isNavigationBarDark);
    }
}

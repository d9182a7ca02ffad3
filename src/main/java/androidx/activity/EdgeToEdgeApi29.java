/*
 * Prepares a window for edge-to-edge drawing with fully transparent bars. Neither style's scrim
 * color is read, and the platform is asked to keep contrast protection on the navigation bar only.
 * Icon appearance for both bars is still taken from the dark flags, through an insets controller
 * chosen by API level.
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

public final class EdgeToEdgeApi29 implements EdgeToEdgeImpl {
    @Override
    public void setUp(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view, boolean isStatusBarDark, boolean isNavigationBarDark) {
        Intrinsics.checkNotNullParameter(statusBarStyle, "statusBarStyle");
        Intrinsics.checkNotNullParameter(navigationBarStyle, "navigationBarStyle");
        Intrinsics.checkNotNullParameter(window, "window");
        Intrinsics.checkNotNullParameter(view, "view");
        MathUtils.setDecorFitsSystemWindows(window, false);
        // Color 0 is fully transparent black, so content drawn behind the bars shows through.
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        // With status contrast off and navigation contrast on, the system may add its own
        // translucent scrim only behind the navigation bar; these Window methods exist from API 29
        // on.
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(true);
        ViewWrapper viewWrapper = new ViewWrapper(view);
        int sdkInt = Build.VERSION.SDK_INT;
        // Pick the insets controller implementation for the running API level.
        InsetsController insetsController;
        if (sdkInt >= 30) {
            InsetsControllerApi30 controllerApi30 = new InsetsControllerApi30(window.getInsetsController(), viewWrapper);
            insetsController = controllerApi30;
            controllerApi30.window = window;
        } else if (sdkInt >= 26) {
            insetsController = new InsetsControllerApi26(window, viewWrapper);
        } else {
            insetsController = new LegacyInsetsController(window, viewWrapper);
        }
        // Light appearance is the inverse of dark; for example, isNavigationBarDark false yields
        // dark navigation icons.
        insetsController.setAppearanceLightStatusBars(!isStatusBarDark);
        insetsController.setAppearanceLightNavigationBars(!isNavigationBarDark);
    }
}

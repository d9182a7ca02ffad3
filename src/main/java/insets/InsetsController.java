package insets;

import android.view.View;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

import views.ViewWrapper;

/**
 * Light or dark system bar icons for a window; the work is handed to core's
 * WindowInsetsControllerCompat, which picks the implementation for the running API level.
 */
public abstract class InsetsController {
    public Window window;
    public final View view;

    protected InsetsController(Window window, ViewWrapper viewWrapper) {
        this.window = window;
        this.view = viewWrapper.view;
    }

    public void setAppearanceLightStatusBars(boolean isLight) {
        new WindowInsetsControllerCompat(window, view).setAppearanceLightStatusBars(isLight);
    }

    public void setAppearanceLightNavigationBars(boolean isLight) {
        new WindowInsetsControllerCompat(window, view).setAppearanceLightNavigationBars(isLight);
    }
}

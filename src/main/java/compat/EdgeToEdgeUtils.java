package compat;

import android.view.Window;

/**
 * System bar contrast settings for edge-to-edge on API 29 and later (as activity's EdgeToEdgeApi29
 * sets them for the default styles): no scrim on the status bar, the system's scrim on the
 * navigation bar.
 */
public final class EdgeToEdgeUtils {
    private EdgeToEdgeUtils() {
    }

    public static void setStatusBarContrastEnforced(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    public static void setNavigationBarContrastEnforced(Window window) {
        window.setNavigationBarContrastEnforced(true);
    }
}

package androidx.activity;

import android.view.View;
import android.view.Window;

/**
 * Sets up edge-to-edge drawing for one range of API levels (activity's EdgeToEdgeImpl).
 */
public interface EdgeToEdgeImpl {
    void setUp(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view, boolean isStatusBarDark, boolean isNavigationBarDark);
}

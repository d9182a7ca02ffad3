package I;

import android.view.KeyEvent;
import android.view.View;

import app.config.AppUtils;

import java.util.WeakHashMap;

/**
 * core's ViewCompat under its short name: a is its lazily made map of view animators (read only
 * to load the class), b lets unhandled-key listeners see a key event before the window callback
 * (the app's copy of that step is AppUtils.dispatchUnhandledKey).
 */
public final class T_2 {
    public static WeakHashMap a;

    private T_2() {
    }

    public static boolean b(View root, KeyEvent event) {
        return AppUtils.dispatchUnhandledKey(root, event);
    }
}

package I;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * core's ViewCompat insets call under its short name.
 */
public final class E_2 {
    private E_2() {
    }

    public static void c(View view) {
        ViewCompat.requestApplyInsets(view);
    }
}

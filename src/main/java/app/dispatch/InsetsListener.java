/*
 * Callback contract: it receives a view, its window insets and an InitialPadding record, and
 * returns the insets to pass on.
 */
package app.dispatch;

import androidx.core.view.WindowInsetsCompat;

import android.view.View;

public interface InsetsListener {
    WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat insets, InitialPadding padding);
}

package app.dispatch;

import app.view.InsetsSnapshot;

import android.view.View;

/**
 * Receives a view's insets together with its recorded padding and returns the insets to use.
 */
public interface InsetsListener {
    InsetsSnapshot onApplyInsets(View view, InsetsSnapshot insets, InitialPadding padding);
}

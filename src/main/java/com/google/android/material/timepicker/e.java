package com.google.android.material.timepicker;

import android.view.View;

/**
 * The clock face's radial layout (Material's RadialViewGroup); m lays its numbers out again.
 * Material's own class extends ConstraintLayout, which the build does not carry, so this asks the
 * view for a new layout.
 */
public final class e {
    private final View view;

    public e(View view) {
        this.view = view;
    }

    public void m() {
        view.requestLayout();
    }
}

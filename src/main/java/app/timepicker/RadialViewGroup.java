package app.timepicker;

import android.view.View;

/**
 * The clock face's radial layout (Material's RadialViewGroup); updateLayoutParams lays its numbers
 * out again. Material's own class extends ConstraintLayout, which the build does not carry, so this
 * asks the view for a new layout.
 */
public final class RadialViewGroup {
    private final View view;

    public RadialViewGroup(View view) {
        this.view = view;
    }

    public void updateLayoutParams() {
        view.requestLayout();
    }
}

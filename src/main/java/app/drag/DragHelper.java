package app.drag;

import androidx.customview.widget.ViewDragHelper;

/**
 * A sheet's drag helper; continueSettling moves the settling view one more step and tells whether
 * it still moves (customview's ViewDragHelper does the work).
 */
public final class DragHelper {
    private final ViewDragHelper helper;

    public DragHelper(ViewDragHelper helper) {
        this.helper = helper;
    }

    public boolean continueSettling() {
        return helper.continueSettling(true);
    }
}

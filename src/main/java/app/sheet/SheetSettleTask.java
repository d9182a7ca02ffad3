package app.sheet;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import app.dispatch.TaskRunner;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Settles a side sheet toward targetState one animation frame at a time (Material's
 * SideSheetBehavior.StateSettlingTracker); posted is set while a step is waiting to run.
 */
public final class SheetSettleTask {
    public final SideSheetBehavior behavior;
    public final View view;
    public final ViewDragHelper dragHelper;
    public int targetState;
    public boolean posted;

    public SheetSettleTask(SideSheetBehavior behavior, View view, ViewDragHelper dragHelper) {
        this.behavior = behavior;
        this.view = view;
        this.dragHelper = dragHelper;
    }

    public void settle(int targetState) {
        this.targetState = targetState;
        if (!posted) {
            ViewCompat.postOnAnimation(view, new TaskRunner(1, this));
            posted = true;
        }
    }
}

/*
 * Shows a target view while a switch is checked and sets it to GONE while unchecked. Kinds 0 and 1
 * skip a null target. Kinds 2, 3 and any other value call setVisibility directly, so a null target
 * throws NullPointerException there. For every kind, the compoundButton argument must be non-null
 * because of checkNotNullParameter.
 */
package com.selvino.fp_vpn_pro;

import android.view.View;
import android.widget.CompoundButton;

import kotlin.jvm.internal.Intrinsics;

public final class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final View target;

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int visibility;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                View editText = this.target;
                if (editText != null) {
                    if (isChecked) {
                        visibility = View.VISIBLE;
                    } else {
                        // GONE rather than INVISIBLE, so the hidden view takes no space in the
                        // layout.
                        visibility = View.GONE;
                    }
                    editText.setVisibility(visibility);
                    return;
                }
                return;
            case 1:
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                View editText2 = this.target;
                if (editText2 != null) {
                    if (isChecked) {
                        visibility = View.VISIBLE;
                    } else {
                        visibility = View.GONE;
                    }
                    editText2.setVisibility(visibility);
                    return;
                }
                return;
            case 2:
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                View editText3 = this.target;
                if (isChecked) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.GONE;
                }
                // No null check in this kind, so the target passed to the constructor must be a
                // real view.
                editText3.setVisibility(visibility);
                return;
            case 3:
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                View editText4 = this.target;
                if (isChecked) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.GONE;
                }
                editText4.setVisibility(visibility);
                return;
            default:
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                View editText5 = this.target;
                if (isChecked) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.GONE;
                }
                editText5.setVisibility(visibility);
                return;
        }
    }

    /**
     * The listener fires only on later check changes, so the target's starting visibility must
     * already match the switch's initial state.
     */
    public VisibilityToggleListener(View target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}

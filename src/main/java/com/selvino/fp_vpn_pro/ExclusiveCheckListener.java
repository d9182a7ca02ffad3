/*
 * Keeps two checkboxes mutually exclusive: when the box carrying this listener becomes checked,
 * the partner checkBox is cleared if it was checked. Every mode, 0 through 4 and any other value,
 * runs the same steps, so mode does not change the outcome. Unchecking never touches the partner.
 */
package com.selvino.fp_vpn_pro;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import kotlin.jvm.internal.Intrinsics;

public final class ExclusiveCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * The partner box, which is the one cleared, not the button passed to onCheckedChanged.
     */
    public final CheckBox checkBox;
    public final int mode;

    public ExclusiveCheckListener(CheckBox checkBox, int mode) {
        this.mode = mode;
        this.checkBox = checkBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.mode) {
            case 0: {
                // Throws if the button is null, even though the button is not otherwise used.
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                // If the partner carries a listener like this one, setChecked(false) gives it
                // isChecked false. That callback then does nothing, so the pair cannot loop.
                if (isChecked && this.checkBox.isChecked()) {
                    this.checkBox.setChecked(false);
                    break;
                }
                break;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                if (isChecked && this.checkBox.isChecked()) {
                    this.checkBox.setChecked(false);
                    break;
                }
                break;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                if (isChecked && this.checkBox.isChecked()) {
                    this.checkBox.setChecked(false);
                }
                break;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                if (isChecked && this.checkBox.isChecked()) {
                    this.checkBox.setChecked(false);
                }
                break;
            }
            case 4: {
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                if (isChecked && this.checkBox.isChecked()) {
                    this.checkBox.setChecked(false);
                    break;
                }
                break;
            }
            default: {
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                if (isChecked && this.checkBox.isChecked()) {
                    this.checkBox.setChecked(false);
                }
            }
        }
    }
}

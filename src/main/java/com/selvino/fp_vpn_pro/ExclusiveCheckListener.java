package com.selvino.fp_vpn_pro;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import kotlin.jvm.internal.Intrinsics;

/**
 * When this button becomes checked, it unchecks the partner checkBox, which makes the pair
 * mutually exclusive. All modes behave the same way.
 */
public final class ExclusiveCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox checkBox;
    public final int mode;

    public ExclusiveCheckListener(CheckBox checkBox, int mode) {
        this.mode = mode;
        this.checkBox = checkBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean bl) {
        switch (this.mode) {
            case 0: {
                int i3 = MainActivity.defaultIndex;
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                // Unchecking this button never touches the partner. The partner's
                // setChecked(false) reports false to its own listener, which then does nothing, so
                // the two listeners cannot loop.
                if (bl && this.checkBox.isChecked()) {
                    this.checkBox.setChecked(false);
                    break;
                }
                break;
            }
            case 1: {
                int i5 = MainActivity.defaultIndex;
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                if (bl && this.checkBox.isChecked()) {
                    this.checkBox.setChecked(false);
                    break;
                }
                break;
            }
            case 2: {
                int i2 = MainActivity.defaultIndex;
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                if (bl && this.checkBox.isChecked()) {
                    this.checkBox.setChecked(false);
                }
                break;
            }
            case 3: {
                int i = MainActivity.defaultIndex;
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                if (bl && this.checkBox.isChecked()) {
                    this.checkBox.setChecked(false);
                }
                break;
            }
            case 4: {
                int i4 = MainActivity.defaultIndex;
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                if (bl && this.checkBox.isChecked()) {
                    this.checkBox.setChecked(false);
                    break;
                }
                break;
            }
            default: {
                int i6 = MainActivity.defaultIndex;
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                if (bl && this.checkBox.isChecked()) {
                    this.checkBox.setChecked(false);
                }
            }
        }
    }
}

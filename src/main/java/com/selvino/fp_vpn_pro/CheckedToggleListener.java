/*
 * Reacts to a compound button's checked state in one of two ways, chosen by mode. Mode 0 swaps
 * visibility between a container view and an edit field. Any other mode adds or removes an app's
 * package name in a shared set, so the set follows the checkboxes that fire this listener.
 */
package com.selvino.fp_vpn_pro;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class CheckedToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Holds a View in mode 0 and a LinkedHashSet of package names otherwise; if it does not match
     * the mode, the first change fails with ClassCastException.
     */
    public final Object target;
    public final Object extra;
    public final int mode;

    public CheckedToggleListener(Object target, int mode, Object extra) {
        this.mode = mode;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.mode) {
            case 0: {
                View container = (View) this.target;
                EditText editText = (EditText) this.extra;
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                if (isChecked) {
                    container.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    break;
                }
                container.setVisibility(View.VISIBLE);
                editText.setVisibility(View.GONE);
                break;
            }
            default: {
                Set selectedPackages = (LinkedHashSet) this.target;
                AppEntry appEntry = (AppEntry) this.extra;
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                if (isChecked) {
                    // Set semantics make repeats harmless: adding a name already present or
                    // removing one that is absent changes nothing.
                    selectedPackages.add(appEntry.packageName);
                } else {
                    selectedPackages.remove(appEntry.packageName);
                }
            }
        }
    }
}

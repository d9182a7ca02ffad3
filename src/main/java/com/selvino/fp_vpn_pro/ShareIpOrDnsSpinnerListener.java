/*
 * Reacts to a spinner choice in one of three ways picked by mode: mode 0 refreshes and saves a
 * MainActivity's share settings, mode 1 shows an EditText only for one entry, and any other mode
 * un-hides the selection of a PopupList's dropDownList.
 */
package com.selvino.fp_vpn_pro;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import widget.DropDownList;
import widget.PopupList;

public final class ShareIpOrDnsSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final int mode;

    /**
     * Its type must match mode: a MainActivity for 0, an EditText for 1, a PopupList otherwise, or
     * the cast fails at the first selection.
     */
    public final Object target;

    public ShareIpOrDnsSpinnerListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        int mode = this.mode;
        Object target = this.target;
        switch (mode) {
            case 0: {
                MainActivity mainActivity = (MainActivity) target;
                mainActivity.updateShareSettings();
                mainActivity.saveSettings(false);
                break;
            }
            case 1: {
                EditText editText = (EditText) target;
                // Positions count from zero, so only the fifth item shows the field; GONE also
                // frees its layout space.
                editText.setVisibility(position == 4 ? View.VISIBLE : View.GONE);
                break;
            }

            default: {
                // -1 is AdapterView.INVALID_POSITION; then nothing changes.
                if (position != -1) {
                    DropDownList dropDownList = ((PopupList) target).dropDownList;
                    if (dropDownList != null) {
                        dropDownList.setListSelectionHidden(false);
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }

}

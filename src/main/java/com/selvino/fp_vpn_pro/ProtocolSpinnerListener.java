/*
 * Lets three spinners share one three-value callback. Each spinner gets its own listener, built
 * with the overload that fixes its slot. On any selection, the listener reads the changed value
 * from its list by position and the other two from the spinners' current selections. It then sends
 * all three to the owner in a fixed slot order.
 */
package com.selvino.fp_vpn_pro;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.List;

/**
 * Reports all three protocol spinner values to the owner whenever one of them changes. The changed
 * spinner's value comes from the items list.
 */
public final class ProtocolSpinnerListener implements AdapterView.OnItemSelectedListener
{
    public final ProtocolVisibilityListener owner;
    public final Spinner spinnerFirst;
    public final Spinner spinnerSecond;
    /**
     * Must be indexed like the adapter of the spinner this listener is attached to, since position
     * indexes it directly.
     */
    public final List<String> items;
    // Which of the three values passed to the owner comes from this listener's list
    public final int mode;

    /**
     * The constructor overload sets mode, and the position of the list among the parameters
     * matches the slot it fills.
     */
    public ProtocolSpinnerListener(ProtocolVisibilityListener owner, List<String> items, Spinner spinnerFirst, Spinner spinnerSecond)
    {
        super();
        // Mode 0 sends the changed value first, spinnerFirst's second and spinnerSecond's third.
        this.mode = 0;
        this.owner = owner;
        this.items = items;
        this.spinnerFirst = spinnerFirst;
        this.spinnerSecond = spinnerSecond;
    }

    /**
     * Mode 1 puts the changed value in the middle slot, between spinnerFirst's and spinnerSecond's
     * selections.
     */
    public ProtocolSpinnerListener(ProtocolVisibilityListener owner, Spinner spinnerFirst, List<String> items, Spinner spinnerSecond)
    {
        super();
        this.mode = 1;
        this.owner = owner;
        this.spinnerFirst = spinnerFirst;
        this.items = items;
        this.spinnerSecond = spinnerSecond;
    }

    /**
     * Mode 2 puts the changed value last, after spinnerFirst's and spinnerSecond's selections.
     */
    public ProtocolSpinnerListener(ProtocolVisibilityListener owner, Spinner spinnerFirst, Spinner spinnerSecond, List<String> items)
    {
        super();
        this.mode = 2;
        this.owner = owner;
        this.spinnerFirst = spinnerFirst;
        this.spinnerSecond = spinnerSecond;
        this.items = items;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Example: in mode 1 with position 2, the owner gets (spinnerFirst selection,
        // items.get(2), spinnerSecond selection); only the three constructors set mode, so default
        // covers exactly mode 2.
        switch (this.mode) {
            case 0:
                String selectedValue = this.items.get(position);
                // Both other spinners need a current selection: getSelectedItem returns null on an
                // empty spinner and toString would then throw.
                String firstValue = this.spinnerFirst.getSelectedItem().toString();
                String secondValue = this.spinnerSecond.getSelectedItem().toString();
                this.owner.accept(selectedValue, firstValue, secondValue);
                break;
            case 1:
                String firstValueMode1 = this.spinnerFirst.getSelectedItem().toString();
                String selectedValueMode1 = this.items.get(position);
                String secondValueMode1 = this.spinnerSecond.getSelectedItem().toString();
                this.owner.accept(firstValueMode1, selectedValueMode1, secondValueMode1);
                break;
            default:
                String firstValueMode2 = this.spinnerFirst.getSelectedItem().toString();
                String secondValueMode2 = this.spinnerSecond.getSelectedItem().toString();
                String selectedValueMode2 = this.items.get(position);
                this.owner.accept(firstValueMode2, secondValueMode2, selectedValueMode2);
                break;
        }
    }

    /**
     * A cleared selection sends nothing, so the owner keeps the last three values it received.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void onSelectedFirst(AdapterView<?> parent) {}

    private void onSelectedSecond(AdapterView<?> parent) {}

    private void onSelectedThird(AdapterView<?> parent) {}
}

package com.selvino.fp_vpn_pro;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Objects;

import kotlin.jvm.internal.Ref;


/**
 * Shows or hides the credential inputs according to the protocol spinner position and the selected
 * sub-option.
 */
public final class ProfileSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final Ref.BooleanRef suppressState;
    public final Spinner protocolSpinner;
    public final Ref.ObjectRef selectionState;
    public final EditText firstInput;
    public final EditText secondInput;
    public final View secondInputRow;
    public final View extraInputRow;
    public final EditText extraInput;
    public final CredentialFieldsUpdater fieldsUpdater;
    public final EditText optionalInput;
    public final Button optionalButton;

    public ProfileSpinnerListener(Ref.BooleanRef suppressState, Spinner protocolSpinner, Ref.ObjectRef selectionState,
            EditText firstInput, EditText secondInput, View secondInputRow, View extraInputRow, EditText extraInput,
            CredentialFieldsUpdater fieldsUpdater, EditText optionalInput, Button optionalButton) {
        this.suppressState = suppressState;
        this.protocolSpinner = protocolSpinner;
        this.selectionState = selectionState;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.secondInputRow = secondInputRow;
        this.extraInputRow = extraInputRow;
        this.extraInput = extraInput;
        this.fieldsUpdater = fieldsUpdater;
        this.optionalInput = optionalInput;
        this.optionalButton = optionalButton;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Skipped while suppressed and when the protocol/position pair is unchanged
        if(!this.suppressState.element) {
            int protocolPosition = this.protocolSpinner.getSelectedItemPosition();
            // The key joins both positions, for example protocol 5 with option 3 gives "5_3".
            // Storing it first makes repeated callbacks for the same pair do nothing.
            String selection = protocolPosition + "_" + position;
            Ref.ObjectRef state = this.selectionState;
            if (!Objects.equals(selection, state.element)) {
                state.element = selection;
                // Every optional field is hidden first, so each branch below only has to turn on
                // what its combination needs.
                this.firstInput.setVisibility(View.GONE);
                MainActivity.setFieldsVisible(this.optionalInput, this.optionalButton, false);
                this.secondInput.setVisibility(View.GONE);
                this.secondInputRow.setVisibility(View.GONE);
                this.extraInputRow.setVisibility(View.GONE);
                if (protocolPosition != 0) {
                    TextView hintView = this.extraInput;
                    if (protocolPosition != 1) {
                        // Protocol 5 always shows the NS row, whatever the option. Options 1 to 3
                        // add further inputs on top of it. Protocols other than 0, 1 and 5 leave
                        // everything hidden.
                        if (protocolPosition == 5) {
                            this.extraInputRow.setVisibility(View.VISIBLE);
                            // The hint is written only when this row is made visible. It persists
                            // across selections until another branch overwrites it.
                            hintView.setHint("Domaine(s) NS (ex: ns1.com, ns2.com)");
                            if (position != 1) {
                                if (position != 2) {
                                    if (position == 3) {
                                        this.firstInput.setVisibility(View.VISIBLE);
                                        MainActivity.setFieldsVisible(this.optionalInput, this.optionalButton, true);
                                    }
                                } else {
                                    MainActivity.setFieldsVisible(this.optionalInput, this.optionalButton, true);
                                }
                            } else {
                                this.firstInput.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (position == 0) {
                        this.firstInput.setVisibility(View.VISIBLE);
                        this.secondInputRow.setVisibility(View.VISIBLE);
                        MainActivity.setFieldsVisible(this.optionalInput, this.optionalButton, true);
                        this.secondInput.setVisibility(View.VISIBLE);
                    } else if (position == 1) {
                        this.firstInput.setVisibility(View.VISIBLE);
                        this.extraInputRow.setVisibility(View.VISIBLE);
                        hintView.setHint("Reality Short ID");
                    } else if (position == 2 || position == 3) {
                        this.firstInput.setVisibility(View.VISIBLE);
                        this.secondInputRow.setVisibility(View.VISIBLE);
                        MainActivity.setFieldsVisible(this.optionalInput, this.optionalButton, true);
                        this.secondInput.setVisibility(View.VISIBLE);
                    }
                } else if (position == 1) {
                    MainActivity.setFieldsVisible(this.optionalInput, this.optionalButton, true);
                } else if (position != 2) {
                    if (position == 3) {
                        this.firstInput.setVisibility(View.VISIBLE);
                        MainActivity.setFieldsVisible(this.optionalInput, this.optionalButton, true);
                    }
                } else {
                    this.firstInput.setVisibility(View.VISIBLE);
                }

                // Runs after the visibility settings above, so whatever it changes takes
                // precedence.
                this.fieldsUpdater.invoke(protocolPosition, position);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}

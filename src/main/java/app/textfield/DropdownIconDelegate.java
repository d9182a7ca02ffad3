package app.textfield;

import android.widget.AutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;

/**
 * The drop-down arrow of an exposed menu field (Material's DropdownMenuEndIconDelegate):
 * popupShowing caches whether the field's popup shows, and the arrow is checked while it does.
 */
public final class DropdownIconDelegate {
    private final TextInputLayout layout;
    public final AutoCompleteTextView autoCompleteView;
    public boolean popupShowing;
    private boolean endIconChecked;

    public DropdownIconDelegate(TextInputLayout layout, AutoCompleteTextView autoCompleteView) {
        this.layout = layout;
        this.autoCompleteView = autoCompleteView;
    }

    public void setEndIconChecked(boolean checked) {
        if (endIconChecked != checked) {
            endIconChecked = checked;
            layout.setEndIconActivated(checked);
        }
    }
}

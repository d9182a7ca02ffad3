package app.textfield;

import com.google.android.material.textfield.TextInputLayout;

/**
 * The clear-text end icon of a text field (Material's ClearTextEndIconDelegate); animateIcon
 * shows or hides it.
 */
public final class ClearIconDelegate {
    private final TextInputLayout layout;

    public ClearIconDelegate(TextInputLayout layout) {
        this.layout = layout;
    }

    public void animateIcon(boolean show) {
        layout.setEndIconVisible(show);
    }
}

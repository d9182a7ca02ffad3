package app.actionmode;

import android.content.Context;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportActionModeWrapper;

/**
 * appcompat's SupportActionModeWrapper, keeping the wrapped mode in wrappedObject so a callback can
 * find the wrapper it made for a mode.
 */
public final class ActionModeWrapper extends SupportActionModeWrapper {
    public final ActionMode wrappedObject;

    public ActionModeWrapper(Context context, ActionMode supportActionMode) {
        super(context, supportActionMode);
        this.wrappedObject = supportActionMode;
    }
}

package alerts;

import android.content.DialogInterface;
import android.view.View;

/**
 * What an alert dialog shows before it is built (appcompat's AlertController.AlertParams, under
 * the names the app sets): title, message, a custom view, whether back or an outside tap cancels
 * it, and who is told when it is cancelled.
 */
public final class AlertParams {
    public CharSequence title;
    public CharSequence message;
    public View view;
    public boolean cancelable = true;
    public DialogInterface.OnCancelListener onCancelListener;
}

package d;

import android.view.View;

/**
 * appcompat's AlertController.AlertParams under its short name and field names: d the title,
 * f the message, k whether back or an outside tap cancels the dialog, q a custom view.
 */
public final class b {
    public CharSequence d;
    public CharSequence f;
    public boolean k = true;
    public View q;
}

package builders;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import alerts.AlertParams;

/**
 * appcompat's AlertDialog.Builder with its parameters open as params: create (and show, which
 * calls it) builds the real AlertDialog from them; positiveButton and negativeButton are its
 * setPositiveButton and setNegativeButton.
 */
public class AlertBuilder extends AlertDialog.Builder {
    public final AlertParams params = new AlertParams();

    public AlertBuilder(Context context) {
        super(context);
    }

    public AlertBuilder positiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setPositiveButton(text, listener);
        return this;
    }

    public AlertBuilder negativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setNegativeButton(text, listener);
        return this;
    }

    @Override
    public AlertDialog create() {
        setTitle(params.title);
        setMessage(params.message);
        setView(params.view);
        setCancelable(params.cancelable);
        setOnCancelListener(params.onCancelListener);
        return super.create();
    }
}

package F;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * appcompat's AlertDialog.Builder under its short name, with its parameters open as g (a d.b):
 * e and d set the positive and negative buttons, b builds the real AlertDialog from g, f builds
 * and shows it.
 */
public final class i_2 extends AlertDialog.Builder {
    public final d.b g = new d.b();

    public i_2(Context context) {
        super(context);
    }

    public i_2(Context context, int themeResId) {
        super(context, themeResId);
    }

    public i_2 e(CharSequence text, DialogInterface.OnClickListener listener) {
        setPositiveButton(text, listener);
        return this;
    }

    public i_2 d(CharSequence text, DialogInterface.OnClickListener listener) {
        setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog b() {
        setTitle(g.d);
        setMessage(g.f);
        setView(g.q);
        setCancelable(g.k);
        return create();
    }

    public AlertDialog f() {
        AlertDialog dialog = b();
        dialog.show();
        return dialog;
    }
}

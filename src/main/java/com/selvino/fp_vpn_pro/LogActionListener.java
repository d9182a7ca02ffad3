/*
 * Reads the bound view's text when clicked and acts by mode: modes 1 and 3 share it through a
 * chooser, mode 4 empties the view, and every other mode copies it to the clipboard, so 0, 2 and 5
 * do the same thing.
 */
package com.selvino.fp_vpn_pro;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Copy/share/clear buttons under the tool dialogs' log views. Modes: 0 copy and 1 share the connection
 * check output, 2 copy and 3 share the DNS test output, 4 clear and 5 copy the IP hunter log.
 */
public final class LogActionListener implements View.OnClickListener {
    public final MainActivity activity;
    public final TextView view;
    public final int mode;

    public LogActionListener(MainActivity mainActivity, TextView view, int mode) {
        this.activity = mainActivity;
        this.view = view;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        // Read before the switch, so sharing and copying use the text as it stands at the click.
        String text = view.getText().toString();
        switch (mode) {
            case 1:
            case 3: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                activity.startActivity(Intent.createChooser(intent, "Partager"));
                return;
            }
            case 4:
                // Only the view is emptied here; its StringBuilder keeps its content until the
                // next MainActivity.appendLog call.
                view.setText("");
                return;
            default: {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip is labelled "log" whichever tool it came from.
                clipboard.setPrimaryClip(ClipData.newPlainText("log", text));
                activity.showToast(Toast.LENGTH_SHORT, "Copié dans le presse-papiers");
            }
        }
    }
}

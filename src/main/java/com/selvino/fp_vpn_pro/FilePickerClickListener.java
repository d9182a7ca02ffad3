/*
 * Click handler for a config field's button. Depending on kind, it opens the activity's generate
 * dialog for the field, or lets the user pick any openable file through the system document
 * picker. In the picker case the field is remembered on the activity for when the picker returns.
 */
package com.selvino.fp_vpn_pro;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

public final class FilePickerClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText input;
    public final int kind;

    public FilePickerClickListener(MainActivity activity, EditText input, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        EditText editText = this.input;
        // Kinds 0 to 3 all open the generate dialog for the field. Any other kind opens the system
        // document picker instead.
        switch (this.kind) {
            case 0:
                activity.showGenerateDialog(editText);
                return;
            case 1:
                activity.showGenerateDialog(editText);
                return;
            case 2:
                activity.showGenerateDialog(editText);
                return;
            case 3:
                activity.showGenerateDialog(editText);
                return;
            default:
                // The field is stored before launching because the picker's result reaches the
                // activity later, under importRequestCode, and not this listener.
                activity.configView = editText;
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("*/*");
                intent.addCategory("android.intent.category.OPENABLE");
                activity.startActivityForResult(intent, activity.importRequestCode);
                return;
        }
    }
}

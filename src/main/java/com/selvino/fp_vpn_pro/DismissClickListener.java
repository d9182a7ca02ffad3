package com.selvino.fp_vpn_pro;

import android.view.View;
import androidx.appcompat.app.AlertDialog;

/**
 * Closes an announcement without opening its link. It is still marked seen by id and uuid, exactly
 * as on the link path.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final MainActivity activity;
    public final int id;
    public final String uuid;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.markAnnouncementSeen(this.id, this.uuid);
        this.dialog.dismiss();
    }

    public DismissClickListener(MainActivity mainActivity, int id, String uuid, AlertDialog dialog) {
        this.activity = mainActivity;
        this.id = id;
        this.uuid = uuid;
        this.dialog = dialog;
    }
}

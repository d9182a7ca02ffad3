/*
 * When an announcement dialog closes by any route, removes that announcement's entry from the
 * activity's activeSessions and then runs the follow-up action given by the caller.
 */
package com.selvino.fp_vpn_pro;

import android.content.DialogInterface;

public final class AnnouncementDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final String id;
    public final TrialExpiredAction onDismissed;

    public AnnouncementDismissListener(MainActivity activity, String id, TrialExpiredAction onDismissed) {
        super();
        this.activity = activity;
        this.id = id;
        this.onDismissed = onDismissed;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The key is "announcement_" plus the id, so id "7" removes "announcement_7"; removal
        // happens before onDismissed runs.
        this.activity.activeSessions.remove("announcement_".concat(this.id));
        this.onDismissed.invoke();
    }
}

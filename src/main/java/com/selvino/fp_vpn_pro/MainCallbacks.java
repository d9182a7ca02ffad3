package com.selvino.fp_vpn_pro;

import android.app.PendingIntent;
import android.util.Log;

import app.update.UpdateInfo;
import app.update.UpdateInfoListener;

import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Callbacks handed out by MainActivity. {@link #invoke(Object, Object)} reports traffic,
 * {@code kind} selects what {@link #invoke(Object)} does with its argument.
 */
public final class MainCallbacks implements Function1, UpdateInfoListener, Function2 {
    public final int kind;
    public final MainActivity activity;

    /**
     * This constructor always sets kind 0, so invoke treats its argument as update info; the update
     * manager argument is not kept.
     */
    public MainCallbacks(com.google.android.play.core.appupdate.AppUpdateManager appUpdateManager, MainActivity activity) {
        kind = 0;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object downloadObj, Object uploadObj) {
        // Both arguments must be boxed Long values; anything else throws ClassCastException here.
        long download = (Long) downloadObj;
        long upload = (Long) uploadObj;
        // The traffic figures are applied on the UI thread, so this method can be called from any
        // thread.
        activity.runOnUiThread(new TrafficUpdater(activity, download, upload));
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object value) {
        switch (kind) {
            case 0:
                {
                    // Update info: start the update flow once when an update is available
                    UpdateInfo updateInfo = (UpdateInfo) value;
                    int availability = updateInfo.updateAvailability;
                    PendingIntent pendingIntent = updateInfo.immediateIntent;
                    if (availability == UpdateAvailability.UPDATE_AVAILABLE) {
                        if (pendingIntent != null) {
                            try {
                                // Setting flowStarted before the launch means a launch that throws is
                                // not retried on later callbacks.
                                if (pendingIntent != null && !updateInfo.flowStarted) {
                                    updateInfo.flowStarted = true;
                                    // The result comes back to the activity under request code
                                    // 999.
                                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 999, null,
                                            0, 0, 0, null);
                                }
                            } catch (Exception e) {
                                Log.w("MainActivity", "AppUpdate flow skipped: " + e.getMessage());
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    String statusText = (String) value;
                    activity.runOnUiThread(new StatusMessageRunnable(activity, statusText, 0));
                    break;
                }
            case 4:
                {
                    // A service line (LogStore, any thread) shows at once on the logs tab.
                    String message = (String) value;
                    activity.runOnUiThread(() -> activity.updateLogs(message));
                    break;
                }
            // Kinds other than 0, 2 and 4 treat the value as a list of announcements; null and
            // empty lists are ignored.
            default:
                {
                    List anns = (List) value;
                    if (anns != null && !anns.isEmpty()) {
                        activity.showAnnouncements(anns);
                    }
                    return Unit.INSTANCE;
                }
        }
        return Unit.INSTANCE;
    }

    public MainCallbacks(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}

/*
 * Runs one UI action, chosen by type, on a message string. Type 0 updates the status line, 1 and 2
 * show update-check toasts, 3 logs a sync failure and reloads tweaks, 4 logs a sync error and
 * shows it, and any other type shows the message as is.
 */
package com.selvino.fp_vpn_pro;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class StatusMessageRunnable implements Runnable {
    public final int type;
    public final MainActivity activity;
    public final String message;

    public StatusMessageRunnable(MainActivity activity, String message, int type) {
        this.type = type;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        int type = this.type;
        String message = this.message;
        MainActivity activity = this.activity;
        switch (type) {
            case 0: {
                activity.updateStatus(message);
                // Only the exact string "Connecté" schedules follow-ups. MainActivityTask 1 runs
                // 3000 ms after this point and task 2 runs 8000 ms after it, both on the main
                // looper, so task 2 comes about 5 s after task 1.
                if (message.equals("Connect\u00e9")) {
                    new Handler(Looper.getMainLooper()).postDelayed(new MainActivityTask(activity, 1), 3000L);
                    new Handler(Looper.getMainLooper()).postDelayed(new MainActivityTask(activity, 2), 8000L);
                }
                break;
            }
            case 1:
                // Here message is a version, so "2.1" gives "... à jour (v2.1)".
                activity.showToast(Toast.LENGTH_LONG, "Votre application est d\u00e9j\u00e0 \u00e0 jour (v" + message + ")");
                break;
            case 2:
                activity.showToast(Toast.LENGTH_LONG, "V\u00e9rification \u00e9chou\u00e9e : " + message);
                break;
            case 3: {
                String logLine = "[Synchronisation Import \u00c9chec] Impossible de synchroniser les tweaks : " + message;
                activity.addLog(logLine);
                // The reload runs after the log line and before refreshViews, so the refresh
                // follows the reload.
                activity.loadTweaks();
                activity.refreshViews();
                break;
            }
            case 4: {
                String logLine = "[Synchronisation Erreur] \u00c9chec : " + message;
                activity.addLog(logLine);
                activity.showToast(Toast.LENGTH_LONG, "\u00c9chec : " + message);
                break;
            }
            default:
                // Every type above 4 falls through to this plain toast, which is short instead of
                // long.
                activity.showToast(Toast.LENGTH_SHORT, message);
                break;
        }
    }
}

package ui;

import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A UI-thread step of the update download (kind 1): the bar and the status text show the
 * percentage downloaded so far.
 */
public final class ToastRunnable implements Runnable {
    public final int percent;
    public final int kind;
    public final Object first;
    public final Object second;

    public ToastRunnable(int percent, int kind, Object first, Object second) {
        this.percent = percent;
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        ((ProgressBar) first).setProgress(percent);
        ((TextView) second).setText("Téléchargement de la mise à jour : " + percent + "%");
    }
}

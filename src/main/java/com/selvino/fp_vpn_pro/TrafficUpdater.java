package com.selvino.fp_vpn_pro;

import android.widget.TextView;

/**
 * Writes two byte rates captured at construction to the home labels; it touches views, so it must
 * run on the main thread.
 */
public final class TrafficUpdater implements Runnable {
    public final long downUpdate;
    public final long upUpdate;
    public final MainActivity activity;

    /**
     * Argument order is upload then download, while run writes download first.
     */
    public TrafficUpdater(MainActivity mainActivity, long j, long j2) {
        this.activity = mainActivity;
        this.upUpdate = j;
        this.downUpdate = j2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TextView textView = this.activity.tvHomeDownload;
        textView.setText(MainActivity.formatSpeed(this.downUpdate));
        TextView textView2 = this.activity.tvHomeUpload;
        textView2.setText(MainActivity.formatSpeed(this.upUpdate));
    }
}

/*
 * Runnable that writes one pair of byte counts into the home screen's download and upload labels
 * through MainActivity.formatSpeed; since it touches views, it has to run on the main thread.
 */
package com.selvino.fp_vpn_pro;

import android.widget.TextView;

public final class TrafficUpdater implements Runnable {
    public final long downUpdate;
    public final long upUpdate;
    public final MainActivity activity;

    /**
     * Argument order is upload first, then download, the reverse of the label order in run.
     */
    public TrafficUpdater(MainActivity mainActivity, long upBytes, long downBytes) {
        this.activity = mainActivity;
        this.upUpdate = upBytes;
        this.downUpdate = downBytes;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TextView downloadText = this.activity.tvHomeDownload;
        downloadText.setText(MainActivity.formatSpeed(this.downUpdate));
        TextView uploadText = this.activity.tvHomeUpload;
        uploadText.setText(MainActivity.formatSpeed(this.upUpdate));
    }
}

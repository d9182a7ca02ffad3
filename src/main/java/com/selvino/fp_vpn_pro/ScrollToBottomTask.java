/*
 * Scrolls a ScrollView to its bottom when run, and it is posted by callers so that the scroll
 * follows layout of new content. Every mode does the same fullScroll(FOCUS_DOWN); the mode only
 * tells instances apart, e.g. DnsTestResultUpdater passes 1 and BackgroundTask passes 3.
 */
package com.selvino.fp_vpn_pro;

import android.view.View;
import android.widget.ScrollView;

public final class ScrollToBottomTask implements Runnable {
    public final int mode;

    public final ScrollView view;

    public ScrollToBottomTask(ScrollView scrollView, int mode) {
        this.mode = mode;
        this.view = scrollView;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        ScrollView logScrollView = this.view;
        switch (mode) {
            case 0: {
                // fullScroll also moves focus toward the bottom, not just the scroll offset.
                logScrollView.fullScroll(View.FOCUS_DOWN);
                break;
            }
            case 1: {
                logScrollView.fullScroll(View.FOCUS_DOWN);
                break;
            }
            case 2: {
                logScrollView.fullScroll(View.FOCUS_DOWN);
                break;
            }
            case 3: {
                logScrollView.fullScroll(View.FOCUS_DOWN);
                break;
            }
            default: {
                logScrollView.fullScroll(View.FOCUS_DOWN);
                break;
            }
        }
    }
}

/*
 * Caps a ScrollView's height once, after its first layout pass: when the measured height is
 * greater than the limit, the layout params are set to the limit.
 */
package com.selvino.fp_vpn_pro;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public final class ScrollHeightLimiter implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int maxHeight;
    public final ScrollView scrollView;

    public ScrollHeightLimiter(ScrollView scrollView, int maxHeight) {
        this.scrollView = scrollView;
        this.maxHeight = maxHeight;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        ScrollView scrollView = this.scrollView;
        // Removed on the first callback so the check runs once; setting layout params below
        // triggers another layout, which would otherwise call this again.
        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int height = scrollView.getHeight();
        int maxHeight = this.maxHeight;
        // For example, a measured 900 px with a 600 px limit becomes 600 px, while 500 px is left
        // as it is.
        if (height > maxHeight) {
            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            layoutParams.height = maxHeight;
            scrollView.setLayoutParams(layoutParams);
        }
    }
}

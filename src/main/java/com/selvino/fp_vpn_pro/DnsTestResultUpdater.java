/*
 * Applies a DNS tunnel test result to the UI: it resets the shared running flag and the button,
 * writes a success or failure message naming the resolver and local IP, and scrolls the result
 * into view. It touches views, so it is meant to be posted to the UI thread.
 */
package com.selvino.fp_vpn_pro;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import kotlin.jvm.internal.Ref;


public final class DnsTestResultUpdater implements Runnable {

    public final Ref.BooleanRef state;
    public final Button button;
    public final boolean success;
    public final TextView resultView;
    public final String resolver;
    public final String localIp;
    public final ScrollView scrollView;

    public DnsTestResultUpdater(Ref.BooleanRef state, Button button, boolean success, TextView resultView, String resolver, String localIp, ScrollView scrollView) {
        this.state = state;
        this.button = button;
        this.success = success;
        this.resultView = resultView;
        this.resolver = resolver;
        this.localIp = localIp;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Clearing the flag marks the test as finished; the button gets back its idle text and
        // colour whatever the outcome.
        this.state.element = false;
        this.button.setText("RUN TEST");
        this.button.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#0EA5E9")));
        boolean success = this.success;
        TextView resultView = this.resultView;
        String resolver = this.resolver;
        String localIp = this.localIp;
        if (success) {
            resultView.setText("Success ✅ You can use " + resolver + " to tunnel DNS on the current network with DNSTT.\n\nLocal IP: " + localIp);
        } else {
            resultView.setText("Failed ❌ You can't use " + resolver + " to tunnel DNS on the current network with DNSTT.\n\nLocal IP: " + localIp + "\n\nPlease try different network or DNS resolver IP");
        }
        ScrollView scrollView = this.scrollView;
        // scrollView may be null. The scroll is posted so that it runs after the new text is laid
        // out.
        if (scrollView != null) {
            scrollView.post(new ScrollToBottomTask(scrollView, 1));
        }
    }
}

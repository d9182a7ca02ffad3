/*
 * Runs on a background thread to force a fresh network connection and then waits for a usable
 * local IP address. In "deep" mode it does a network reset when "su" succeeds; otherwise it
 * toggles airplane mode, either automatically or by waiting for the user to do it. Any other mode
 * goes straight to a network reset. Every log and IP update is passed to the UI thread through
 * small Runnables, and the activity's autoReconnect flag is polled so that clearing it ends the
 * waits. If autoReconnect is still set at the end, onDone is posted to the activity's handler.
 */
package com.selvino.fp_vpn_pro;

import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Ref;

public final class ConnectionCheckTask implements Runnable {
    public final Button button;
    /**
     * Posted only when the run ends with autoReconnect still set.
     */
    public final IpScanTask onDone;
    public final String mode;
    public final MainActivity activity;
    /**
     * How long airplane mode stays on in the automatic path; it is also shown in the log lines.
     */
    public final long delayMs;
    /**
     * Shared holder whose element is read as a String to pick the interface for getLocalIpAddress
     * and to fill the waiting text.
     */
    public final Ref.ObjectRef networkType;
    public final StringBuilder log;
    public final TextView statusView;
    public final ScrollView scrollView;
    public final TextView ipView;

    @Override // java.lang.Runnable
    public final void run() {
        try {
            boolean deepMode = this.mode.equals("deep");
            MainActivity mainActivity = this.activity;
            Ref.ObjectRef networkType = this.networkType;
            StringBuilder logBuilder = this.log;
            TextView statusView = this.statusView;
            ScrollView scrollView = this.scrollView;
            TextView ipView = this.ipView;
            if (deepMode) {
                // Root is available when "su" exits with status 0.
                boolean isRooted = false;
                try {
                    Process su = Runtime.getRuntime().exec("su");
                    // Closing stdin gives the su shell end of input, so it can exit and waitFor
                    // returns; any exception leaves isRooted false.
                    su.getOutputStream().close();
                    isRooted = su.waitFor() == 0;
                } catch (Exception unused) {
                }
                if (isRooted) {
                    // Kind 0 logs the reset result wrapped in square brackets.
                    mainActivity.runOnUiThread(new LogAppendRunnable(NetworkToolsHelper.runNetworkReset(mainActivity, this.mode), logBuilder, statusView, scrollView, 0));
                } else {
                    Ref.ObjectRef airplaneResult = new Ref.ObjectRef();
                    airplaneResult.element = NetworkToolsHelper.toggleAirplaneMode(mainActivity, true);
                    long delayMs = this.delayMs;
                    // "MANUAL_REQUIRED" sends the flow into the manual wait below; any other
                    // result is treated as the automatic switch having happened.
                    if (airplaneResult.element.equals("MANUAL_REQUIRED")) {
                        // The help task (BackgroundTask kind 3) runs only when none of the three
                        // ways to change the setting is available: the assistant, a granted
                        // WRITE_SECURE_SETTINGS (checkCallingOrSelfPermission returns 0 when
                        // granted), or root.
                        if (!NetworkToolsHelper.isAssistantActive(mainActivity)
                                && mainActivity.checkCallingOrSelfPermission("android.permission.WRITE_SECURE_SETTINGS") != 0
                                && !NetworkToolsHelper.isRooted()) {
                            mainActivity.runOnUiThread(new BackgroundTask(mainActivity, this.button, logBuilder, statusView, scrollView, 3));
                        }
                        if (!NetworkToolsHelper.isAirplaneModeOn(mainActivity)) {
                            mainActivity.runOnUiThread(new LogUpdateTask(logBuilder, statusView, scrollView));
                        }
                        // Wait up to 30s for the user to switch airplane mode on.
                        long onWaitStart = System.currentTimeMillis();
                        while (mainActivity.autoReconnect) {
                            if (NetworkToolsHelper.isAirplaneModeOn(mainActivity) || System.currentTimeMillis() - onWaitStart >= 30000L) {
                                break;
                            }
                            Thread.sleep(300L);
                        }
                        // Clearing autoReconnect during the wait ends the task here, without
                        // posting onDone.
                        if (!mainActivity.autoReconnect) {
                            return;
                        }
                        // After a 30s timeout airplane mode may still be off; the detected message
                        // is then skipped, and the off-wait below exits on its first check.
                        if (NetworkToolsHelper.isAirplaneModeOn(mainActivity)) {
                            mainActivity.runOnUiThread(new AirplaneModeDetectedRunnable(delayMs, logBuilder, statusView, scrollView));
                        }
                        // Wait up to 30s for the user to switch airplane mode off again.
                        long waitStart = System.currentTimeMillis();
                        while (mainActivity.autoReconnect) {
                            if (!NetworkToolsHelper.isAirplaneModeOn(mainActivity) || System.currentTimeMillis() - waitStart >= 30000L) {
                                break;
                            }
                            Thread.sleep(300L);
                        }
                        if (!mainActivity.autoReconnect) {
                            return;
                        }
                        // Reached whether or not the user toggled in time; kind 1 is used on this
                        // manual path and kind 0 on the automatic one.
                        mainActivity.runOnUiThread(new AirplaneModeWaitRunnable(networkType, logBuilder, statusView, scrollView, 1));
                    } else {
                        mainActivity.runOnUiThread(new AirplaneModeLogRunnable(airplaneResult, delayMs, logBuilder, statusView, scrollView));
                        // Blocks this background thread for delayMs while airplane mode stays on,
                        // then switches it off.
                        Thread.sleep(delayMs);
                        NetworkToolsHelper.toggleAirplaneMode(mainActivity, false);
                        mainActivity.runOnUiThread(new AirplaneModeWaitRunnable(networkType, logBuilder, statusView, scrollView, 0));
                    }
                }
                long startTime = System.currentTimeMillis();
                while (mainActivity.autoReconnect && System.currentTimeMillis() - startTime < 25000L) {
                    Thread.sleep(1000L);
                    String localIpAddress = NetworkToolsHelper.getLocalIpAddress((String) networkType.element);
                    mainActivity.runOnUiThread(new StatusTextUpdater(ipView, localIpAddress, networkType, 1));
                    if (!StringsKt.isBlank(localIpAddress) && !localIpAddress.equals("0.0.0.0") && !localIpAddress.equals("127.0.0.1")) {
                        break;
                    }
                }
            } else {
                // This path runs the reset without any root check and then waits at most 20s
                // instead of 25s.
                mainActivity.runOnUiThread(new LogAppendRunnable(NetworkToolsHelper.runNetworkReset(mainActivity, this.mode), logBuilder, statusView, scrollView, 1));
                long startTime = System.currentTimeMillis();
                while (mainActivity.autoReconnect && System.currentTimeMillis() - startTime < 20000L) {
                    Thread.sleep(1000L);
                    String localIpAddress = NetworkToolsHelper.getLocalIpAddress((String) networkType.element);
                    mainActivity.runOnUiThread(new StatusTextUpdater(ipView, localIpAddress, networkType, 0));
                    if (!StringsKt.isBlank(localIpAddress) && !localIpAddress.equals("0.0.0.0") && !localIpAddress.equals("127.0.0.1")) {
                        break;
                    }
                }
            }
            // The IP loops end the same way on timeout as on success, so onDone is posted even if
            // no usable address appeared.
            if (mainActivity.autoReconnect) {
                mainActivity.handler.post(this.onDone);
            }
        } catch (Throwable thrown) {
            // Any throwable, including InterruptedException from the sleeps, leaves run() as it is
            // rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as InterruptedException) unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the original object be thrown; the RuntimeException return type
        // only allows callers to write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

    public ConnectionCheckTask(String mode, MainActivity mainActivity, long delayMs, Ref.ObjectRef networkType, IpScanTask ipScanTask, StringBuilder log, TextView statusView, ScrollView scrollView, Button button, TextView ipView) {
        this.mode = mode;
        this.activity = mainActivity;
        this.delayMs = delayMs;
        this.networkType = networkType;
        this.onDone = ipScanTask;
        this.log = log;
        this.statusView = statusView;
        this.scrollView = scrollView;
        this.button = button;
        this.ipView = ipView;
    }
}

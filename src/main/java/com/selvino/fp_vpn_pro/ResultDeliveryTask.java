package com.selvino.fp_vpn_pro;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import app.callbacks.ErrorCallbacks;
import app.xray.XrayRunner;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import logs.LogStore;

/**
 * Runnable of several kinds, chosen by the constructor. Kind 0 (XrayRunner) reads the Xray
 * process's output: each line is logged as the log level allows, the first "started" line calls
 * the runner's onStart on the main thread, and an end of the process that nobody asked for calls
 * its onError. Kind 1 (DnsCheckTask) ends a DNS resolver scan on the UI thread: the scan state is
 * cleared, the button reads "RUN TEST" again and the output shows the summary. Kind 2 (SingBoxEngine's
 * login callback) refreshes the screen after a login.
 */
public final class ResultDeliveryTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public ResultDeliveryTask(Process process, String logLevel, Ref.BooleanRef started, XrayRunner runner) {
        this.kind = 0;
        this.first = process;
        this.second = logLevel;
        this.third = started;
        this.fourth = runner;
    }

    public ResultDeliveryTask(Ref.BooleanRef scanState, Button button, TextView output, String summary) {
        this.kind = 1;
        this.first = scanState;
        this.second = button;
        this.third = output;
        this.fourth = summary;
    }

    public ResultDeliveryTask(MainActivity activity, android.content.SharedPreferences prefs, String demoUrl, String paymentUrl) {
        this.kind = 2;
        this.first = activity;
        this.second = prefs;
        this.third = demoUrl;
        this.fourth = paymentUrl;
    }

    @Override
    public void run() {
        if (kind == 2) {
            ((MainActivity) first).refreshUi();
            return;
        }
        if (kind == 1) {
            ((Ref.BooleanRef) first).element = false;
            Button button = (Button) second;
            button.setText("RUN TEST");
            button.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#0EA5E9")));
            ((TextView) third).setText((String) fourth);
            return;
        }
        Process process = (Process) first;
        String logLevel = (String) second;
        Ref.BooleanRef started = (Ref.BooleanRef) third;
        XrayRunner runner = (XrayRunner) fourth;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8), 8192);
            String line;
            while ((line = reader.readLine()) != null) {
                Log.i("XrayBridge", line);
                // "etat" shows only the start, "error" and "warn" their own lines, the others all
                String lower = line.toLowerCase();
                if (logLevel.equals("info") || logLevel.equals("debug") || logLevel.equals("trace")
                        || (logLevel.equals("error") && lower.contains("error"))
                        || (logLevel.equals("warn") && (lower.contains("error") || lower.contains("warn")))) {
                    LogStore.append("[Xray] " + line);
                }
                if (!started.element && lower.contains("started")) {
                    started.element = true;
                    Function0 onStart = (Function0) runner.value;
                    if (onStart != null && !runner.done) {
                        new Handler(Looper.getMainLooper()).post(onStart::invoke);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("XrayBridge", "Xray output reader ended: " + e.getMessage());
        }
        ErrorCallbacks onError = (ErrorCallbacks) runner.extra;
        if (!runner.done && onError != null) {
            new Handler(Looper.getMainLooper()).post(() -> onError.onError(started.element ? "Xray s'est arr\u00eat\u00e9" : "Xray n'a pas d\u00e9marr\u00e9"));
        }
    }
}

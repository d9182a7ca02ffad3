/*
 * Captures the six arguments of one NetworkToolsHelper.checkHost call at construction and makes
 * that call when run, on whatever thread executes it; onDone and log are passed on to checkHost
 * and are not called here.
 */
package com.selvino.fp_vpn_pro;

/** Runs one NetworkToolsHelper.checkHost call off the UI thread. */
public final class HttpCheckTask implements Runnable {
    public final String url;
    public final String checkType;
    public final String method;
    public final String proxyText;
    public final UiActionFunction onDone;
    public final LogLineCallback log;

    public HttpCheckTask(String url, String checkType, String method, String proxyText, UiActionFunction onDone, LogLineCallback log) {
        this.url = url;
        this.checkType = checkType;
        this.method = method;
        this.proxyText = proxyText;
        this.onDone = onDone;
        this.log = log;
    }

    @Override
    public void run() {
        NetworkToolsHelper.INSTANCE.checkHost(this.url, this.checkType, this.method, this.proxyText, this.onDone, this.log);
    }
}

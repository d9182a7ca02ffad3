/*
 * Holds the six values captured for one client portal answer and, when run, passes them unchanged
 * to ApiClient$requestClientPortalToken$1.deliverResponse; it has no logic of its own.
 */
package com.selvino.fp_vpn_pro;

import okhttp3.Response;

/**
 * Hands the client portal's answer (read on OkHttp's thread) to its callback on the main thread.
 */
public final class DeferredCallRunnable implements Runnable {
    private final Response response;
    private final ApiClient apiClient;
    private final String responseData;
    private final String scheme;
    private final String targetHost;
    private final TriConsumer callback;

    public DeferredCallRunnable(Response response, ApiClient apiClient, String responseData, String scheme,
            String targetHost, TriConsumer callback) {
        this.response = response;
        this.apiClient = apiClient;
        this.responseData = responseData;
        this.scheme = scheme;
        this.targetHost = targetHost;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Runs on whatever thread executes this runnable; because the fields are final, one
        // instance delivers the same response each time it runs.
        ApiClient$requestClientPortalToken$1.deliverResponse(response, apiClient, responseData, scheme, targetHost, callback);
    }
}

/*
 * Wraps a callback so that a failed call is retried once on the clientProvider client, but only
 * while VpnTunnelService.running is true. Otherwise, and for every response, the caller's callback
 * gets the outcome directly.
 */
package com.selvino.fp_vpn_pro;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public final class ApiClient$executeWithFallback$1 implements Callback {
    final ApiClient this$0;
    final okhttp3.Request $request;
    final Callback $responseCallback;

    public ApiClient$executeWithFallback$1(ApiClient apiClient, okhttp3.Request request, Callback responseCallback) {
        this.this$0 = apiClient;
        this.$request = request;
        this.$responseCallback = responseCallback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ApiClient$Companion companion = ApiClient.Companion;
        // The flag is read when the failure arrives, not when the call started; the retry carries
        // the original callback, so it cannot retry again.
        if (VpnTunnelService.running) {
            Log.w("ApiClient", "Proxy call failed, attempting clientNoProxy fallback...", e);
            ((OkHttpClient) this.this$0.clientProvider.getValue()).newCall(this.$request).enqueue(this.$responseCallback);
            return;
        }
        this.$responseCallback.onFailure(call, e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        this.$responseCallback.onResponse(call, response);
    }
}

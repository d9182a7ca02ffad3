/*
 * Wraps a caller's Callback for a request sent with a particular client. If that client fails and
 * is not the client held by clientProvider, the same request is enqueued once on the
 * clientProvider client with the original callback. A failure of the retry therefore goes straight
 * to the caller. Responses are forwarded unchanged.
 */
package com.selvino.fp_vpn_pro;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import kotlin.jvm.internal.Intrinsics;

public final class ApiClient$executeCallWithFallback$1 implements Callback {
    final OkHttpClient $currentClient;
    final ApiClient this$0;
    final okhttp3.Request $request;
    final Callback $callback;

    public ApiClient$executeCallWithFallback$1(OkHttpClient currentClient, ApiClient apiClient, okhttp3.Request request, Callback callback) {
        this.$currentClient = currentClient;
        this.this$0 = apiClient;
        this.$request = request;
        this.$callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ApiClient$Companion companion = ApiClient.Companion;
        // OkHttpClient does not override equals, so this compares identity; when the failing
        // client already is the provider's client there is no retry, which rules out an endless
        // retry loop.
        if (!Intrinsics.areEqual(this.$currentClient, (OkHttpClient) this.this$0.clientProvider.getValue())) {
            Log.w("ApiClient", "Proxy request failed (" + e.getMessage() + "), retrying via direct physical interface...");
            ((OkHttpClient) this.this$0.clientProvider.getValue()).newCall(this.$request).enqueue(this.$callback);
            return;
        }
        this.$callback.onFailure(call, e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        this.$callback.onResponse(call, response);
    }
}

package com.selvino.fp_vpn_pro;

import android.util.Log;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class ApiClient$executeCallWithFallback$1 implements L1.e {
    final L1.v_2 $currentClient;
    final ApiClient this$0;
    final okhttp3.Request $request;
    final L1.e $callback;

    public ApiClient$executeCallWithFallback$1(L1.v_2 currentClient, ApiClient apiClient, okhttp3.Request request, L1.e callback) {
        this.$currentClient = currentClient;
        this.this$0 = apiClient;
        this.$request = request;
        this.$callback = callback;
    }

    @Override
    public void onFailure(L1.d_2 call, IOException e) {
        ApiClient$Companion companion = ApiClient.Companion;
        if (!Intrinsics.areEqual(this.$currentClient, (L1.v_2) this.this$0.clientProvider.getValue())) {
            Log.w("ApiClient", "Proxy request failed (" + e.getMessage() + "), retrying via direct physical interface...");
            ((L1.v_2) this.this$0.clientProvider.getValue()).b(this.$request).e(this.$callback);
            return;
        }
        this.$callback.onFailure(call, e);
    }

    @Override
    public void onResponse(L1.d_2 call, L1.A_2 response) throws IOException {
        this.$callback.onResponse(call, response);
    }
}

package com.selvino.fp_vpn_pro;

import android.util.Log;

import java.io.IOException;

public final class ApiClient$executeWithFallback$1 implements L1.e {
    final ApiClient this$0;
    final okhttp3.Request $request;
    final L1.e $responseCallback;

    public ApiClient$executeWithFallback$1(ApiClient apiClient, okhttp3.Request request, L1.e responseCallback) {
        this.this$0 = apiClient;
        this.$request = request;
        this.$responseCallback = responseCallback;
    }

    @Override
    public void onFailure(L1.d_2 call, IOException e) {
        ApiClient$Companion companion = ApiClient.Companion;
        if (VpnTunnelService.running) {
            Log.w("ApiClient", "Proxy call failed, attempting clientNoProxy fallback...", e);
            ((L1.v_2) this.this$0.clientProvider.getValue()).b(this.$request).e(this.$responseCallback);
            return;
        }
        this.$responseCallback.onFailure(call, e);
    }

    @Override
    public void onResponse(L1.d_2 call, L1.A_2 response) throws IOException {
        this.$responseCallback.onResponse(call, response);
    }
}

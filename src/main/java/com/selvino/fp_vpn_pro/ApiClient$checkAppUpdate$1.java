package com.selvino.fp_vpn_pro;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

public final class ApiClient$checkAppUpdate$1 implements L1.e {
    final ApiClient$UpdateCallback $callback;
    final ApiClient this$0;

    public ApiClient$checkAppUpdate$1(ApiClient$UpdateCallback callback, ApiClient apiClient) {
        this.$callback = callback;
        this.this$0 = apiClient;
    }

    @Override
    public void onFailure(L1.d_2 call, IOException e) {
        this.$callback.onFailure("Impossible de contacter le serveur : " + e.getMessage());
    }

    @Override
    public void onResponse(L1.d_2 call, L1.A_2 response) throws IOException {
        L1.C_2 body = response.l;
        String responseData = body != null ? body.t() : "";
        if (!response.s()) {
            int code = response.i;
            if (code == 429) {
                this.$callback.onFailure("Trop de requêtes. Veuillez patienter 1 minute.");
                return;
            }
            this.$callback.onFailure("Erreur serveur " + code);
            return;
        }
        try {
            Type mapType = new ApiClient$checkAppUpdate$1$onResponse$mapType$1().getType();
            Object parsed = this$0.gson.fromJson(responseData, mapType);
            Map result = (Map) parsed;
            this.$callback.onSuccess(result);
        } catch (Exception e) {
            this.$callback.onFailure("Erreur lors de la lecture des données de mise à jour.");
        }
    }
}

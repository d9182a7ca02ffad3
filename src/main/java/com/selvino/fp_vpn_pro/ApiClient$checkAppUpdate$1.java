/*
 * OkHttp callback for the app update check. It reads the whole body first. Non-2xx codes become
 * French error messages, and 429 gets its own rate-limit text. A 2xx body is parsed as a JSON
 * object and the resulting map is passed to UpdateCallback.onSuccess.
 */
package com.selvino.fp_vpn_pro;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ApiClient$checkAppUpdate$1 implements Callback {
    final ApiClient$UpdateCallback $callback;
    final ApiClient this$0;

    public ApiClient$checkAppUpdate$1(ApiClient$UpdateCallback callback, ApiClient apiClient) {
        this.$callback = callback;
        this.this$0 = apiClient;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        this.$callback.onFailure("Impossible de contacter le serveur : " + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        // string() consumes the body; it is read before the status check even though only the
        // success path uses it.
        String responseData = body != null ? body.string() : "";
        if (!response.isSuccessful()) {
            int code = response.code();
            // 429 is the HTTP too-many-requests code; every other failing code is reported with
            // its number.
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

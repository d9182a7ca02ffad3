package com.selvino.fp_vpn_pro;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class ApiClient$trackConfigImport$1 implements Callback {
    final D1.p_2 $callback;

    public ApiClient$trackConfigImport$1(D1.p_2 callback) {
        this.$callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        this.$callback.a(Boolean.FALSE, "Connexion Internet requise pour vérifier la limite d'importation sur le serveur.");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            if (response.code() == 403) {
                ResponseBody body = response.body();
                String bodyText = body != null ? body.string() : "";
                String reason = null;
                try {
                    JSONObject errObj = new JSONObject(bodyText);
                    reason = errObj.optString("reason");
                } catch (Exception e) {
                }

                this.$callback.a(Boolean.FALSE, reason == null || reason.isEmpty()
                        ? "Limite d'importation ou de délai atteinte sur le serveur." : reason);
            } else if (!response.isSuccessful()) {
                this.$callback.a(Boolean.FALSE, "Erreur serveur lors de la vérification de l'importation.");
            } else {
                this.$callback.a(Boolean.TRUE, null);
            }
        } catch (Throwable failure) {
            try {
                throw failure;
            } finally {
                app.config.AppUtils.closeWithSuppressed(response, failure);
            }
        }
        response.close();
    }
}

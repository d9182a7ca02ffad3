package com.selvino.fp_vpn_pro;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class ApiClient$registerConfigExport$1 implements Callback {
    final D1.p_2 $callback;

    public ApiClient$registerConfigExport$1(D1.p_2 callback) {
        this.$callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        this.$callback.a(Boolean.FALSE, "Impossible de joindre le serveur. Connexion Internet requise pour exporter.");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            if (!response.isSuccessful()) {
                this.$callback.a(Boolean.FALSE, "Erreur serveur lors de l'enregistrement de l'exportation.");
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

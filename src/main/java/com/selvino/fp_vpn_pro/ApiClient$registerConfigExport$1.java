package com.selvino.fp_vpn_pro;

import java.io.IOException;

import kotlin.jvm.functions.Function2;

public final class ApiClient$registerConfigExport$1 implements L1.e {
    final Function2 $callback;

    public ApiClient$registerConfigExport$1(Function2 callback) {
        this.$callback = callback;
    }

    @Override
    public void onFailure(L1.d_2 call, IOException e) {
        this.$callback.invoke(Boolean.FALSE, "Impossible de joindre le serveur. Connexion Internet requise pour exporter.");
    }

    @Override
    public void onResponse(L1.d_2 call, L1.A_2 response) throws IOException {
        try {
            if (!response.s()) {
                this.$callback.invoke(Boolean.FALSE, "Erreur serveur lors de l'enregistrement de l'exportation.");
            } else {
                this.$callback.invoke(Boolean.TRUE, null);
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

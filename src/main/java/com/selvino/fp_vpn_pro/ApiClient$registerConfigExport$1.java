package com.selvino.fp_vpn_pro;

import java.io.IOException;

public final class ApiClient$registerConfigExport$1 implements L1.e {
    final D1.p_2 $callback;

    public ApiClient$registerConfigExport$1(D1.p_2 callback) {
        this.$callback = callback;
    }

    @Override
    public void onFailure(L1.d_2 call, IOException e) {
        this.$callback.a(Boolean.FALSE, "Impossible de joindre le serveur. Connexion Internet requise pour exporter.");
    }

    @Override
    public void onResponse(L1.d_2 call, L1.A_2 response) throws IOException {
        try {
            if (!response.s()) {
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

package com.selvino.fp_vpn_pro;

import java.io.IOException;

import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public final class ApiClient$trackConfigImport$1 implements L1.e {
    final Function2 $callback;

    public ApiClient$trackConfigImport$1(Function2 callback) {
        this.$callback = callback;
    }

    @Override
    public void onFailure(L1.d_2 call, IOException e) {
        this.$callback.invoke(Boolean.FALSE, "Connexion Internet requise pour vérifier la limite d'importation sur le serveur.");
    }

    @Override
    public void onResponse(L1.d_2 call, L1.A_2 response) throws IOException {
        try {
            if (response.i == 403) {
                L1.C_2 body = response.l;
                String bodyText = body != null ? body.t() : "";
                String reason = null;
                try {
                    JSONObject errObj = new JSONObject(bodyText);
                    reason = errObj.optString("reason");
                } catch (Exception e) {
                }

                this.$callback.invoke(Boolean.FALSE, reason == null || reason.isEmpty()
                        ? "Limite d'importation ou de délai atteinte sur le serveur." : reason);
            } else if (!response.s()) {
                this.$callback.invoke(Boolean.FALSE, "Erreur serveur lors de la vérification de l'importation.");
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

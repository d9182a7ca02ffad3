/*
 * Reports the result of registering a config export to a Function2 of (success, message). A
 * network failure or non-2xx code gives false with a French message; a 2xx code gives true with a
 * null message. The body is never read.
 */
package com.selvino.fp_vpn_pro;

import java.io.IOException;

import kotlin.jvm.functions.Function2;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class ApiClient$registerConfigExport$1 implements Callback {
    final Function2 $callback;

    public ApiClient$registerConfigExport$1(Function2 callback) {
        this.$callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        this.$callback.invoke(Boolean.FALSE, "Impossible de joindre le serveur. Connexion Internet requise pour exporter.");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            if (!response.isSuccessful()) {
                this.$callback.invoke(Boolean.FALSE, "Erreur serveur lors de l'enregistrement de l'exportation.");
            } else {
                this.$callback.invoke(Boolean.TRUE, null);
            }
        } catch (Throwable failure) {
            // If the callback throws, the response goes to AppUtils.closeWithSuppressed with that
            // failure before it propagates; otherwise the plain close below runs.
            try {
                throw failure;
            } finally {
                app.config.AppUtils.closeWithSuppressed(response, failure);
            }
        }
        response.close();
    }
}

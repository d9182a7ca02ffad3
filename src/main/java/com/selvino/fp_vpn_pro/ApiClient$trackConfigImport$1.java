/*
 * Checks the config import limit for a Function2 of (allowed, message). A 2xx response allows,
 * with a null message. A 403 refuses with the body's reason field, or a default text when that is
 * missing or empty. Other non-2xx codes and network failures refuse with fixed French texts. Only
 * the 403 body is read.
 */
package com.selvino.fp_vpn_pro;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import kotlin.jvm.functions.Function2;

public final class ApiClient$trackConfigImport$1 implements Callback {
    final Function2 $callback;

    public ApiClient$trackConfigImport$1(Function2 callback) {
        this.$callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        this.$callback.invoke(Boolean.FALSE, "Connexion Internet requise pour vérifier la limite d'importation sur le serveur.");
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
                    // A non-JSON body leaves reason null, and a missing key gives an empty string;
                    // both cases take the default text below.
                    reason = errObj.optString("reason");
                } catch (Exception e) {
                }

                this.$callback.invoke(Boolean.FALSE, reason == null || reason.isEmpty()
                        ? "Limite d'importation ou de délai atteinte sur le serveur." : reason);
            } else if (!response.isSuccessful()) {
                this.$callback.invoke(Boolean.FALSE, "Erreur serveur lors de la vérification de l'importation.");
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

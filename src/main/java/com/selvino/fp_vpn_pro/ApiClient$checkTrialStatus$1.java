/*
 * Turns the trial-status response into a TrialCallback result. The HTTP code is not checked: the
 * body is parsed and only its status field decides the outcome. "active" saves trial credentials
 * when both are present and reports remaining_seconds. "expired" reports zero with a
 * server-provided or default message. Any other status reports zero with "Non démarré". Each of
 * the three onSuccess calls passes false for isNew.
 */
package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import kotlin.collections.MapsKt;

public final class ApiClient$checkTrialStatus$1 implements Callback {
    final ApiClient$TrialCallback $callback;
    final ApiClient this$0;
    final SharedPreferences $prefs;

    public ApiClient$checkTrialStatus$1(ApiClient$TrialCallback callback, ApiClient apiClient, SharedPreferences prefs) {
        this.$callback = callback;
        this.this$0 = apiClient;
        this.$prefs = prefs;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Network errors are formatted by ApiClient before reaching the caller's onFailure.
        this.$callback.onFailure(ApiClient.formatNetworkError(this$0, e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        String bodyStr = body != null ? body.string() : "";

        try {
            Type mapType = new ApiClient$checkTrialStatus$1$onResponse$mapType$1().getType();
            Map json = (Map) this$0.gson.fromJson(bodyStr, mapType);
            // Gson yields null for an empty body; substituting an empty map routes that case to
            // the "Non démarré" branch instead of throwing.
            if (json == null) {
                json = MapsKt.emptyMap();
            }

            Object statusValue = json.get("status");
            String status = statusValue instanceof String ? (String) statusValue : "";
            Object remainingValue = json.get("remaining_seconds");
            // Gson parses untyped JSON numbers as Double, so intValue truncates, for example
            // 3599.0 gives 3599; a missing or non-numeric value gives 0.
            int remaining = remainingValue instanceof Number ? ((Number) remainingValue).intValue() : 0;
            if (status.equals("active")) {
                Object userValue = json.get("username");
                String user = userValue instanceof String ? (String) userValue : null;
                Object passValue = json.get("password");
                String pass = passValue instanceof String ? (String) passValue : null;
                // Credentials are stored only when both are non-empty strings; otherwise the
                // previously stored trial_username and trial_password are kept.
                if (user != null && user.length() != 0 && pass != null && pass.length() != 0) {
                    this.$prefs.edit().putString("trial_username", user).putString("trial_password", pass).apply();
                }

                this.$callback.onSuccess(remaining, false, "Essai actif");
            } else if (status.equals("expired")) {
                Object messageValue = json.get("message");
                String message = messageValue instanceof String ? (String) messageValue : null;
                // The text comes from message, then from error, then from the fixed French
                // default, in that order.
                if (message == null) {
                    Object errorValue = json.get("error");
                    message = errorValue instanceof String ? (String) errorValue : null;
                    if (message == null) {
                        message = "Vous avez déjà bénéficié de votre heure d'essai gratuit sur cet appareil.";
                    }
                }

                this.$callback.onSuccess(0, false, message);
            } else {
                this.$callback.onSuccess(0, false, "Non démarré");
            }
        } catch (Exception e) {
            this.$callback.onFailure("Erreur d'analyse de réponse");
        }
    }
}

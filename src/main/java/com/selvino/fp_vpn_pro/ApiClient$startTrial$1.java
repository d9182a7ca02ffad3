/*
 * Handles the start-trial response and reports through TrialCallback. The body is parsed into a
 * map regardless of HTTP code, and the status field picks the outcome. "success" and "active" both
 * save trial credentials when present and report remaining_seconds, is_new and message. "expired"
 * reports zero and false with its message. Any other status is a failure, and an unparsable body
 * is logged and reported as a parse error.
 */
package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import kotlin.collections.MapsKt;

public final class ApiClient$startTrial$1 implements Callback {
    final ApiClient$TrialCallback $callback;
    final ApiClient this$0;
    final SharedPreferences $prefs;

    public ApiClient$startTrial$1(ApiClient$TrialCallback callback, ApiClient apiClient, SharedPreferences prefs) {
        this.$callback = callback;
        this.this$0 = apiClient;
        this.$prefs = prefs;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("ApiClient", "startTrial Network error", e);
        this.$callback.onFailure(ApiClient.formatNetworkError(this$0, e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        // The HTTP code is never checked, so error-status bodies are still judged by their status
        // field.
        String bodyStr = body != null ? body.string() : "";

        try {
            Type mapType = new ApiClient$startTrial$1$onResponse$mapType$1().getType();
            Map json = (Map) this$0.gson.fromJson(bodyStr, mapType);
            // An empty body yields null from Gson; the empty map gives status "" and so reaches
            // the failure branch with "Erreur d'activation de l'essai".
            if (json == null) {
                json = MapsKt.emptyMap();
            }

            Object value = json.get("status");
            String status = value instanceof String ? (String) value : "";
            value = json.get("remaining_seconds");
            // remaining_seconds is a Double from Gson and is truncated; a missing value gives 0.
            int remaining = value instanceof Number ? ((Number) value).intValue() : 0;
            value = json.get("is_new");
            // Only a JSON boolean sets isNew; a missing or non-boolean value gives false.
            boolean isNew = value instanceof Boolean ? ((Boolean) value).booleanValue() : false;
            value = json.get("message");
            String msg = value instanceof String ? (String) value : null;
            if (msg == null) {
                msg = "Statut d'essai récupéré";
            }
            // Each case number is the hashCode of the literal compared inside it; equals confirms
            // the match, so another string with the same hash falls through to the failure path.
            switch (status.hashCode()) {
                case -1867169789:
                    if (status.equals("success")) {
                        value = json.get("username");
                        String user = value instanceof String ? (String) value : null;
                        value = json.get("password");
                        String pass = value instanceof String ? (String) value : null;
                        // Credentials are saved only when both are non-empty; otherwise the stored
                        // trial credentials stay as they were.
                        if (user != null && user.length() != 0 && pass != null && pass.length() != 0) {
                            this.$prefs.edit().putString("trial_username", user).putString("trial_password", pass).apply();
                        }

                        this.$callback.onSuccess(remaining, isNew, msg);
                        return;
                    }
                    break;
                case -1422950650:
                    if (status.equals("active")) {
                        value = json.get("username");
                        String user = value instanceof String ? (String) value : null;
                        value = json.get("password");
                        String pass = value instanceof String ? (String) value : null;
                        if (user != null && user.length() != 0 && pass != null && pass.length() != 0) {
                            this.$prefs.edit().putString("trial_username", user).putString("trial_password", pass).apply();
                        }

                        this.$callback.onSuccess(remaining, isNew, msg);
                        return;
                    }
                    break;
                case -1309235419:
                    // Expired ignores remaining_seconds and is_new. Its text prefers message, then
                    // error, then the French default.
                    if (status.equals("expired")) {
                        value = json.get("message");
                        String expiredMsg = value instanceof String ? (String) value : null;
                        if (expiredMsg == null) {
                            value = json.get("error");
                            expiredMsg = value instanceof String ? (String) value : null;
                            if (expiredMsg == null) {
                                expiredMsg = "Vous avez déjà bénéficié de votre heure d'essai gratuit sur cet appareil.";
                            }
                        }

                        this.$callback.onSuccess(0, false, expiredMsg);
                        return;
                    }
            }

            // For unknown statuses the text prefers error over message, the reverse of the expired
            // branch, and falls back to a fixed activation error.
            ApiClient$TrialCallback callback = this.$callback;
            value = json.get("error");
            String finalMsg = value instanceof String ? (String) value : null;
            if (finalMsg == null) {
                value = json.get("message");
                String message = value instanceof String ? (String) value : null;
                finalMsg = message != null ? message : "Erreur d'activation de l'essai";
            }

            callback.onFailure(finalMsg);
        } catch (Exception e) {
            // The raw body is logged to help diagnose non-JSON replies.
            Log.e("ApiClient", "startTrial JSON parse error: ".concat(bodyStr), e);
            this.$callback.onFailure("Erreur d'analyse de réponse");
        }
    }
}

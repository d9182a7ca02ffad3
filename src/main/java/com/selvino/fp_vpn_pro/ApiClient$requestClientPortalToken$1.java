package com.selvino.fp_vpn_pro;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

import util.TextHelper;

public final class ApiClient$requestClientPortalToken$1 implements L1.e {
    final TriConsumer $callback;
    final ApiClient this$0;
    final String $scheme;
    final String $targetHost;

    public ApiClient$requestClientPortalToken$1(TriConsumer callback, ApiClient apiClient, String scheme, String targetHost) {
        this.$callback = callback;
        this.this$0 = apiClient;
        this.$scheme = scheme;
        this.$targetHost = targetHost;
    }

    public static void deliverResponse(L1.A_2 response, ApiClient apiClient, String responseData, String scheme,
            String targetHost, TriConsumer callback) {
        processResponse(response, apiClient, responseData, scheme, targetHost, callback);
    }

    public static void deliverFailure(TriConsumer callback, IOException e) {
        notifyFailure(callback, e);
    }

    @Override
    public void onFailure(L1.d_2 call, IOException e) {
        (new Handler(Looper.getMainLooper())).post(new ErrorCallbackTask(this.$callback, e, 0));
    }

    @Override
    public void onResponse(L1.d_2 call, L1.A_2 response) throws IOException {
        L1.C_2 body = response.l;
        String responseData = body != null ? body.t() : "";
        response.close();
        (new Handler(Looper.getMainLooper())).post(
                new DeferredCallRunnable(response, this.this$0, responseData, this.$scheme, this.$targetHost, this.$callback));
    }

    private static final void notifyFailure(TriConsumer callback, IOException e) {
        callback.accept(Boolean.FALSE, null, TextHelper.buildMessage("Impossible de contacter le serveur (", e.getMessage(), ")"));
    }

    private static final void processResponse(L1.A_2 response, ApiClient apiClient, String responseData, String scheme,
            String targetHost, TriConsumer callback) {
        if (response.s()) {
            try {
                Type mapType = new ApiClient$requestClientPortalToken$1$onResponse$1$mapType$1().getType();
                Object parsed = apiClient.gson.fromJson(responseData, mapType);
                Object tokenValue = ((Map) parsed).get("token");
                String token = tokenValue instanceof String ? (String) tokenValue : null;
                if (token != null && token.length() != 0) {
                    String portalUrl = scheme + "://" + targetHost + "/client/index.html?token=" + URLEncoder.encode(token, "UTF-8");
                    callback.accept(Boolean.TRUE, portalUrl, null);
                    return;
                }

                String portalUrl = scheme + "://" + targetHost + "/client/index.html";
                callback.accept(Boolean.TRUE, portalUrl, null);
                return;
            } catch (Exception e) {
                String loginUrl = scheme + "://" + targetHost + "/client/login.html";
                callback.accept(Boolean.TRUE, loginUrl, null);
                return;
            }
        }

        String loginUrl = scheme + "://" + targetHost + "/client/login.html";
        callback.accept(Boolean.FALSE, loginUrl, "Authentification portail échouée");
    }
}

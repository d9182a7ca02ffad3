/*
 * Builds the client portal URL for a TriConsumer of (success, url, error). Both outcomes are
 * handed to the main looper. onResponse reads the body and closes the response on OkHttp's thread,
 * then posts a runnable there; network failures are posted through ErrorCallbackTask. The public
 * static deliverResponse and deliverFailure methods expose the private handlers to other classes.
 */
package com.selvino.fp_vpn_pro;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import util.TextHelper;

public final class ApiClient$requestClientPortalToken$1 implements Callback {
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

    public static void deliverResponse(Response response, ApiClient apiClient, String responseData, String scheme,
            String targetHost, TriConsumer callback) {
        processResponse(response, apiClient, responseData, scheme, targetHost, callback);
    }

    public static void deliverFailure(TriConsumer callback, IOException e) {
        notifyFailure(callback, e);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        (new Handler(Looper.getMainLooper())).post(new ErrorCallbackTask(this.$callback, e, 0));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        String responseData = body != null ? body.string() : "";
        // Closing before posting is possible because the body is already a String and only the
        // stored status code is consulted later.
        response.close();
        (new Handler(Looper.getMainLooper())).post(
                new DeferredCallRunnable(response, this.this$0, responseData, this.$scheme, this.$targetHost, this.$callback));
    }

    private static final void notifyFailure(TriConsumer callback, IOException e) {
        // A failure always carries a null URL.
        callback.accept(Boolean.FALSE, null, TextHelper.buildMessage("Impossible de contacter le serveur (", e.getMessage(), ")"));
    }

    private static final void processResponse(Response response, ApiClient apiClient, String responseData, String scheme,
            String targetHost, TriConsumer callback) {
        if (response.isSuccessful()) {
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

                // A 2xx response without a usable token still succeeds, pointing at index.html
                // with no query.
                String portalUrl = scheme + "://" + targetHost + "/client/index.html";
                callback.accept(Boolean.TRUE, portalUrl, null);
                return;
            } catch (Exception e) {
                String loginUrl = scheme + "://" + targetHost + "/client/login.html";
                callback.accept(Boolean.TRUE, loginUrl, null);
                return;
            }
        }

        // Non-2xx responses report failure, but still supply the login page URL with an error
        // text.
        String loginUrl = scheme + "://" + targetHost + "/client/login.html";
        callback.accept(Boolean.FALSE, loginUrl, "Authentification portail échouée");
    }
}

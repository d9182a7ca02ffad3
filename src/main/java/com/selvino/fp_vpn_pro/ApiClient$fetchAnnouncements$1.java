/*
 * Delivers the announcements to a Kotlin Function1. invoke receives the "announcements" array as a
 * List of Gson-parsed elements. It receives null instead on a network failure, a non-2xx status, a
 * missing or non-list field, or any parse error. The response is closed in finally on every
 * response path.
 */
package com.selvino.fp_vpn_pro;

import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import kotlin.jvm.functions.Function1;

public final class ApiClient$fetchAnnouncements$1 implements Callback {
    final Function1 $callback;
    final ApiClient this$0;

    public ApiClient$fetchAnnouncements$1(Function1 callback, ApiClient apiClient) {
        this.$callback = callback;
        this.this$0 = apiClient;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.w("ApiClient", "fetchAnnouncements failed: " + e.getMessage());
        this.$callback.invoke(null);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                this.$callback.invoke(null);
                return;
            }

            ResponseBody body = response.body();
            String bodyStr = body != null ? body.string() : "";
            Type mapType = new ApiClient$fetchAnnouncements$1$onResponse$mapType$1().getType();
            Object parsed = this$0.gson.fromJson(bodyStr, mapType);
            // An empty body makes Gson return null, so this get throws an NPE that the catch turns
            // into a null result.
            Object rawList = ((Map) parsed).get("announcements");
            List announcements = rawList instanceof List ? (List) rawList : null;
            this.$callback.invoke(announcements);
        } catch (Exception e) {
            Log.e("ApiClient", "Error parsing announcements: " + e.getMessage());
            this.$callback.invoke(null);
        } finally {
            // Also covers the non-2xx path, where the body is never read; closing after string()
            // has already closed it is harmless.
            response.close();
        }
    }
}

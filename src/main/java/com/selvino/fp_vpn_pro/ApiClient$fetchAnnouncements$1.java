package com.selvino.fp_vpn_pro;

import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class ApiClient$fetchAnnouncements$1 implements L1.e {
    final Function1 $callback;
    final ApiClient this$0;

    public ApiClient$fetchAnnouncements$1(Function1 callback, ApiClient apiClient) {
        this.$callback = callback;
        this.this$0 = apiClient;
    }

    @Override
    public void onFailure(L1.d_2 call, IOException e) {
        Log.w("ApiClient", "fetchAnnouncements failed: " + e.getMessage());
        this.$callback.invoke(null);
    }

    @Override
    public void onResponse(L1.d_2 call, L1.A_2 response) {
        try {
            if (!response.s()) {
                this.$callback.invoke(null);
                return;
            }

            L1.C_2 body = response.l;
            String bodyStr = body != null ? body.t() : "";
            Type mapType = new ApiClient$fetchAnnouncements$1$onResponse$mapType$1().getType();
            Object parsed = this$0.gson.fromJson(bodyStr, mapType);
            Object rawList = ((Map) parsed).get("announcements");
            List announcements = rawList instanceof List ? (List) rawList : null;
            this.$callback.invoke(announcements);
        } catch (Exception e) {
            Log.e("ApiClient", "Error parsing announcements: " + e.getMessage());
            this.$callback.invoke(null);
        } finally {
            response.close();
        }
    }
}

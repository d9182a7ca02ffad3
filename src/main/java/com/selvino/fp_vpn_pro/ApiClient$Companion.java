/*
 * Lazily creates the single ApiClient on the first getInstance call and returns that same instance
 * on every later call.
 */
package com.selvino.fp_vpn_pro;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ApiClient$Companion {
    private ApiClient$Companion() {
    }

    public ApiClient$Companion(DefaultConstructorMarker marker) {
        this();
    }

    public final ApiClient getInstance(Context context) {
        if (ApiClient.instance == null) {
            // Using the application context means the shared instance keeps no reference to the
            // caller's activity or service context.
            Context applicationContext = context.getApplicationContext();
            ApiClient.instance = new ApiClient(applicationContext);
        }
        ApiClient current = ApiClient.instance;
        return current;
    }
}

/*
 * Acknowledges an announcement. The optional Function1 receives true only for a 2xx response, and
 * false for a non-2xx code or a network failure. A null callback makes the call fire-and-forget.
 */
package com.selvino.fp_vpn_pro;

import android.util.Log;

import java.io.IOException;

import kotlin.jvm.functions.Function1;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class ApiClient$sendAnnouncementSeenAck$1 implements Callback {
    final Function1 $callback;

    public ApiClient$sendAnnouncementSeenAck$1(Function1 callback) {
        this.$callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.w("ApiClient", "sendAnnouncementSeenAck failed: " + e.getMessage());
        if (this.$callback != null) {
            this.$callback.invoke(Boolean.FALSE);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        boolean ok = response.isSuccessful();
        // The status is read before closing; the body is never consumed.
        response.close();
        if (this.$callback != null) {
            this.$callback.invoke(ok);
        }
    }
}

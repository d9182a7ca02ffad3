package com.selvino.fp_vpn_pro;

import android.util.Log;

import java.io.IOException;

import kotlin.jvm.functions.Function1;

public final class ApiClient$sendAnnouncementSeenAck$1 implements L1.e {
    final Function1 $callback;

    public ApiClient$sendAnnouncementSeenAck$1(Function1 callback) {
        this.$callback = callback;
    }

    @Override
    public void onFailure(L1.d_2 call, IOException e) {
        Log.w("ApiClient", "sendAnnouncementSeenAck failed: " + e.getMessage());
        if (this.$callback != null) {
            this.$callback.invoke(Boolean.FALSE);
        }
    }

    @Override
    public void onResponse(L1.d_2 call, L1.A_2 response) {
        boolean ok = response.s();
        response.close();
        if (this.$callback != null) {
            this.$callback.invoke(ok);
        }
    }
}

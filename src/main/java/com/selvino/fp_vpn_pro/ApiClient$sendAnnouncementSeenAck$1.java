package com.selvino.fp_vpn_pro;

import android.util.Log;

import java.io.IOException;

public final class ApiClient$sendAnnouncementSeenAck$1 implements L1.e {
    final D1.l_2 $callback;

    public ApiClient$sendAnnouncementSeenAck$1(D1.l_2 callback) {
        this.$callback = callback;
    }

    @Override
    public void onFailure(L1.d_2 call, IOException e) {
        Log.w("ApiClient", "sendAnnouncementSeenAck failed: " + e.getMessage());
        if (this.$callback != null) {
            this.$callback.b(Boolean.FALSE);
        }
    }

    @Override
    public void onResponse(L1.d_2 call, L1.A_2 response) {
        boolean ok = response.s();
        response.close();
        if (this.$callback != null) {
            this.$callback.b(ok);
        }
    }
}

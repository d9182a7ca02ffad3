package com.selvino.fp_vpn_pro;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class ApiClient$sendAnnouncementSeenAck$1 implements Callback {
    final D1.l_2 $callback;

    public ApiClient$sendAnnouncementSeenAck$1(D1.l_2 callback) {
        this.$callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.w("ApiClient", "sendAnnouncementSeenAck failed: " + e.getMessage());
        if (this.$callback != null) {
            this.$callback.b(Boolean.FALSE);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        boolean ok = response.isSuccessful();
        response.close();
        if (this.$callback != null) {
            this.$callback.b(ok);
        }
    }
}

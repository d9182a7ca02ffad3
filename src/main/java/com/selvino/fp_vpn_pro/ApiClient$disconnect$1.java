/*
 * Fire-and-forget callback for the disconnect request: failures are only logged, and a response is
 * closed unread to release its connection.
 */
package com.selvino.fp_vpn_pro;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import util.TextHelper;

public final class ApiClient$disconnect$1 implements Callback {
    public ApiClient$disconnect$1() {
    }

    @Override
    public void onFailure(Call call, IOException e) {
        TextHelper.logError("Disconnect network failure: ", e.getMessage(), "ApiClient");
    }

    @Override
    public void onResponse(Call call, Response response) {
        response.close();
    }
}

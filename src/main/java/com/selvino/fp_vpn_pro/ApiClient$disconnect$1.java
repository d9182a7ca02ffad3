package com.selvino.fp_vpn_pro;

import java.io.IOException;

import util.TextHelper;

public final class ApiClient$disconnect$1 implements L1.e {
    public ApiClient$disconnect$1() {
    }

    @Override
    public void onFailure(L1.d_2 call, IOException e) {
        TextHelper.logError("Disconnect network failure: ", e.getMessage(), "ApiClient");
    }

    @Override
    public void onResponse(L1.d_2 call, L1.A_2 response) {
        response.close();
    }
}

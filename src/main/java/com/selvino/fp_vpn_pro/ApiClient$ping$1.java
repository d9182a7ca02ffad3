/*
 * Ping handler that only refreshes torrent state. On a 2xx non-empty body it writes
 * torrent_blocked, forces global_torrent off when blocked, and updates torrent_reset_date when a
 * non-blank date is given. Network failures are logged. Parse errors are swallowed and leave
 * preferences unchanged.
 */
package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import util.TextHelper;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ApiClient$ping$1 implements Callback {
    final ApiClient this$0;
    final SharedPreferences $prefs;

    public ApiClient$ping$1(ApiClient apiClient, SharedPreferences prefs) {
        this.this$0 = apiClient;
        this.$prefs = prefs;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        TextHelper.logError("Ping network failure: ", e.getMessage(), "ApiClient");
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            ResponseBody body = response.body();
            String respStr = body != null ? body.string() : "";
            if (response.isSuccessful() && respStr.length() > 0) {
                Type mapType = new ApiClient$ping$1$onResponse$mapType$1().getType();
                Object parsed = this$0.gson.fromJson(respStr, mapType);
                Map result = (Map) parsed;
                Object blockedValue = result.get("torrent_blocked");
                // Only JSON true blocks; false, absent or non-boolean values store false.
                boolean blocked = Intrinsics.areEqual(blockedValue instanceof Boolean ? (Boolean) blockedValue : null, Boolean.TRUE);
                Object resetValue = result.get("torrent_reset_date");
                String resetDate = resetValue instanceof String ? (String) resetValue : "";
                SharedPreferences.Editor ed = this.$prefs.edit();
                ed.putBoolean("torrent_blocked", blocked);
                // Unblocking does not turn global_torrent back on; it keeps its previous value.
                if (blocked) {
                    ed.putBoolean("global_torrent", false);
                }

                if (!StringsKt.isBlank(resetDate)) {
                    ed.putString("torrent_reset_date", resetDate);
                }

                ed.apply();
            }
        } catch (Exception e) {
        } finally {
            // Closed in finally on every response path, including non-2xx and parse errors.
            response.close();
        }
    }
}

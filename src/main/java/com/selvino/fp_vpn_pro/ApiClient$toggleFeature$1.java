/*
 * Handles the feature toggle response for a TriConsumer of (success, data, error). The body is
 * read and the response closed on OkHttp's thread, then processing is posted to the main looper;
 * network failures are logged and posted the same way. On 2xx the server's warp, block_ads,
 * allow_torrent and torrent fields are copied into preferences, and the parsed map is passed on.
 * On other codes, an error text built from the status code is replaced by the body's error field
 * when one is present.
 */
package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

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

public final class ApiClient$toggleFeature$1 implements Callback {
    final TriConsumer $callback;
    final ApiClient this$0;
    final SharedPreferences $prefs;

    public ApiClient$toggleFeature$1(TriConsumer callback, ApiClient apiClient, SharedPreferences prefs) {
        this.$callback = callback;
        this.this$0 = apiClient;
        this.$prefs = prefs;
    }

    public static void deliverResponse(Response response, ApiClient apiClient, String responseData,
            SharedPreferences prefs, TriConsumer callback) {
        processResponse(response, apiClient, responseData, prefs, callback);
    }

    public static void deliverFailure(TriConsumer callback, IOException e) {
        notifyFailure(callback, e);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("ApiClient", "toggleFeature network failure: " + e.getMessage());
        (new Handler(Looper.getMainLooper())).post(new ErrorCallbackTask(this.$callback, e, 1));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        String responseData = body != null ? body.string() : "";
        // Closing is possible before processing because only the body String and the stored status
        // code are used afterwards.
        response.close();
        (new Handler(Looper.getMainLooper())).post(new BackgroundTask(
                response, this.this$0, responseData, this.$prefs, this.$callback, 0));
    }

    private static final void notifyFailure(TriConsumer callback, IOException e) {
        callback.accept(Boolean.FALSE, null, "Impossible de joindre le serveur : " + e.getMessage());
    }

    private static final void processResponse(Response response, ApiClient apiClient, String responseData,
            SharedPreferences prefs, TriConsumer callback) {
        boolean successful = response.isSuccessful();
        Map errorMap = null;
        if (successful) {
            try {
                Type mapType = new ApiClient$toggleFeature$1$onResponse$1$mapType$1().getType();
                Object parsed = apiClient.gson.fromJson(responseData, mapType);
                Map data = (Map) parsed;
                Object value = data.get("warp");
                // Each flag is true only for numeric 1, which arrives as 1.0; absent values, 0,
                // strings and booleans all give false.
                boolean newWarp = value instanceof Number && ((Number) value).intValue() == 1;
                value = data.get("block_ads");
                boolean newAds = value instanceof Number && ((Number) value).intValue() == 1;
                value = data.get("allow_torrent");
                boolean newTorrent = value instanceof Number && ((Number) value).intValue() == 1;
                value = data.get("torrent_blocked");
                // Only a JSON boolean true marks the account blocked.
                boolean newTorrentBlocked = Intrinsics.areEqual(value instanceof Boolean ? (Boolean) value : null, Boolean.TRUE);
                value = data.get("torrent_reset_date");
                String newResetDate = value instanceof String ? (String) value : "";
                // global_torrent is stored as allowed and not blocked, so allow_torrent 1 with
                // torrent_blocked true gives false.
                SharedPreferences.Editor ed = prefs.edit().putBoolean("global_warp", newWarp)
                        .putBoolean("global_adblock", newAds)
                        .putBoolean("global_torrent", newTorrent && !newTorrentBlocked)
                        .putBoolean("torrent_blocked", newTorrentBlocked);
                // A blank date keeps the previously stored torrent_reset_date.
                if (!StringsKt.isBlank(newResetDate)) {
                    ed.putString("torrent_reset_date", newResetDate);
                }

                ed.apply();
                callback.accept(Boolean.TRUE, data, null);
                return;
            } catch (Exception e) {
                // A 2xx body that cannot be parsed, including an empty one, still reports success,
                // with null data and preferences left untouched.
                callback.accept(Boolean.TRUE, null, null);
                return;
            }
        }

        // Default error text built by TextHelper from the status code.
        String errorMessage = TextHelper.formatStatus(response.code(), "Erreur serveur (", ")");
        try {
            errorMap = (Map) apiClient.gson.fromJson(responseData, new ApiClient$toggleFeature$1$onResponse$1$1().getType());
            if (errorMap != null && errorMap.containsKey("error")) {
                // String.valueOf accepts non-string values, so a numeric error 5 parsed as 5.0
                // becomes "5.0".
                errorMessage = String.valueOf(errorMap.get("error"));
            }
        } catch (Exception e) {
        }

        // errorMap is null when the body could not be parsed; it is passed as the data argument
        // either way.
        callback.accept(Boolean.FALSE, errorMap, errorMessage);
    }
}

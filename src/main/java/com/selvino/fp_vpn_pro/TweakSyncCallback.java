package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.SetsKt;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Two callbacks of MainActivity under one class. Mode 1 is the trial callback of the "start trial"
 * button (MainClickListener). Mode 2 answers the background GET /api/tweaks of MainActivityTask:
 * the list (the body itself, or its "tweaks" entry) replaces the cached server tweaks of the
 * current host, and tweaks whose names were never notified are passed to notifyNewTweaks.
 */
public final class TweakSyncCallback implements ApiClient$TrialCallback, Callback {
    public final MainActivity activity;
    public final SharedPreferences prefs;
    public final int mode;

    public TweakSyncCallback(MainActivity activity, SharedPreferences prefs, int mode) {
        this.activity = activity;
        this.prefs = prefs;
        this.mode = mode;
    }

    @Override
    public void onSuccess(int remainingSeconds, boolean isNew, String message) {
        MainActivity activity = this.activity;
        activity.runOnUiThread(() -> {
            activity.updateLogs("[Essai] " + message + " (" + (remainingSeconds / 60) + " min)");
            activity.showToast(1, message);
            activity.refreshUi();
        });
    }

    @Override
    public void onFailure(String error) {
        MainActivity activity = this.activity;
        activity.runOnUiThread(() -> {
            activity.updateLogs("[Essai] " + error);
            activity.showToast(1, error);
        });
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The background sync is retried on the next cycle; nothing is shown.
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            response.close();
            return;
        }
        ResponseBody body = response.body();
        String bodyStr = body != null ? body.string() : "";
        try {
            Object parsed = new Gson().fromJson(bodyStr, Object.class);
            Object tweaksValue = parsed instanceof Map ? ((Map) parsed).get("tweaks") : parsed;
            if (!(tweaksValue instanceof List)) {
                return;
            }
            List tweaks = (List) tweaksValue;
            String host = this.prefs.getString("current_tweaks_host", "");
            Set<String> notified = this.prefs.getStringSet("notified_tweak_names", SetsKt.emptySet());
            ArrayList newTweaks = new ArrayList();
            for (Object item : tweaks) {
                Object name = item instanceof Map ? ((Map) item).get("name") : null;
                if (name instanceof String && (notified == null || !notified.contains(name))) {
                    newTweaks.add(item);
                }
            }
            this.prefs.edit().putString("server_tweaks_json_" + host, new Gson().toJson(tweaks)).apply();
            if (!newTweaks.isEmpty()) {
                this.activity.runOnUiThread(new AnnouncementTask(this.activity, newTweaks));
            }
        } catch (Exception e) {
            // A malformed body leaves the cache as it was.
        }
    }
}

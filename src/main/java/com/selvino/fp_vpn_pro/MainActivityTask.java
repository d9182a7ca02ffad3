/*
 * Runs one piece of deferred MainActivity work chosen by an integer action code, so a single
 * Runnable type can be posted for many refreshes. Codes 3 and 4 do the same thing, and codes 8, 9
 * and any other unknown value share one branch. Code 2 is the only one that does its own network
 * work: it starts an authenticated tweak request in the background and then fetches announcements.
 */
package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;
import android.util.Log;

// Tâches différées de MainActivity, choisies par leur numéro d'action.
public final class MainActivityTask implements Runnable {
    /**
     * Fixed at construction; any value outside 0 to 7 reaches the default branch, which refreshes
     * the local IP display, the share spinner and the proxy share card.
     */
    public final int action;
    public final MainActivity me;

    public MainActivityTask(MainActivity me, int action) {
        this.action = action;
        this.me = me;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: me.fetchAnnouncements(); break;
            case 1: me.checkAppUpdate(false); me.refreshUi(); break;
            case 2:
                me.fetchServerTweaks();
                SharedPreferences apiPrefs = me.getSharedPreferences("fp_vpn_prefs", android.content.Context.MODE_PRIVATE);
                final String currentToken = me.getAuthToken();
                final String baseUrl = me.buildServerUrl();
                String syncUrl = baseUrl + "/api/tweaks";
                // An empty token skips only the HTTP request; announcements are still fetched
                // below.
                if (currentToken.isEmpty()) {
                    Log.d("MainActivity", "Background tweaks sync: api token is empty. Skipping.");
                } else {
                    okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                    builder.url(syncUrl);
                    builder.header("Authorization", "Bearer " + currentToken);
                    okhttp3.Request req = builder.build();
                    ApiClient client = ApiClient.Companion.getInstance(me);
                    // The request is enqueued, so run returns before any response arrives and the
                    // callback handles the result with apiPrefs and mode 2.
                    client.getClient().newCall(req).enqueue(new TweakSyncCallback(me, apiPrefs, 2));
                }
                me.fetchAnnouncements();
                break;
            case 3: me.refreshProfilesList(); me.refreshHomeState(); me.updateServerSelector(); me.fetchServerTweaks(); break;
            case 4: me.refreshProfilesList(); me.refreshHomeState(); me.updateServerSelector(); me.fetchServerTweaks(); break;
            case 5: me.updateServerSelector(); break;
            // getBottom is the text view's bottom edge inside the scroll view, so scrolling to it
            // brings the newest log lines into view.
            case 6: me.svTabLogs.scrollTo(0, me.tvTabLogs.getBottom()); break;
            case 7: me.refreshHomeState(); break;
            case 8: me.updateLocalIpDisplay(); me.populateShareIpSpinner(); me.updateProxyShareCard(); break;
            case 9: me.updateLocalIpDisplay(); me.populateShareIpSpinner(); me.updateProxyShareCard(); break;
            default: me.updateLocalIpDisplay(); me.populateShareIpSpinner(); me.updateProxyShareCard(); break;
        }
    }
}

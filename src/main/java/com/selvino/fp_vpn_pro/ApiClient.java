/*
 * Talks to the panel server over OkHttp. Each public job first resolves a base URL from the given
 * host or the fp_vpn_prefs preferences, through resolveHost, pickedServer and baseUrl. It then
 * builds a JSON POST or a GET and enqueues it with its own named callback class. When no base URL
 * results, noServer fails that callback at once. Two clients exist: one built eagerly with
 * OkHttp's default proxy handling, and a lazy one that bypasses proxies, which disconnectSync
 * uses.
 */
package com.selvino.fp_vpn_pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;

import java.net.Proxy;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's client of the panel server: each job builds its request and hands it to the callback
 * of its name (ApiClient$login$1 ...), retried without proxy when it fails (executeWithFallback).
 */
public final class ApiClient {
    /**
     * getInstance hands the context to this companion rather than constructing an ApiClient
     * itself.
     */
    public static final ApiClient$Companion Companion = new ApiClient$Companion(null);
    /**
     * Volatile, so a value written by one thread is seen by others without locking.
     */
    public static volatile ApiClient instance;

    public final Context context;
    public final Gson gson;
    public final ProfileDatabaseHelper dbHelper;
    // The client that bypasses any proxy: made on first use.
    public final Lazy clientProvider;
    private final OkHttpClient client;

    public ApiClient(Context context) {
        this.context = context;
        this.gson = new Gson();
        // The profile database opens with the same name and version constants that
        // VpnTunnelService declares.
        this.dbHelper = new ProfileDatabaseHelper(context, VpnTunnelService.DB_NAME, null, VpnTunnelService.DB_VERSION);
        // The default client is built right away; the proxy-free one is not built until
        // clientProvider is first read.
        this.client = buildClient(false);
        this.clientProvider = LazyKt.lazy(() -> buildClient(true));
    }

    public static ApiClient getInstance(Context context) {
        return Companion.getInstance(context);
    }

    /**
     * These static forwarders take the instance as their first argument and call straight through
     * to it.
     */
    public static Gson getGson(ApiClient apiClient) {
        return apiClient.gson;
    }

    public static Context getContext(ApiClient apiClient) {
        return apiClient.context;
    }

    public static String formatNetworkError(ApiClient apiClient, String message) {
        return apiClient.formatNetworkError(message);
    }

    public static String resolveHost(ApiClient apiClient, String host) {
        return apiClient.resolveHost(host);
    }

    public static void ping(ApiClient apiClient, String serverIp) {
        apiClient.ping(serverIp);
    }

    private OkHttpClient buildClient(boolean noProxy) {
        // Each client resolves names through ApiClient$buildClient$1 and allows 15 seconds to
        // connect and 20 seconds per read or write.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .dns(new ApiClient$buildClient$1(this))
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS);
        if (noProxy) {
            // Proxy.NO_PROXY makes OkHttp connect directly, even when a proxy selector would pick
            // a proxy.
            builder.proxy(Proxy.NO_PROXY);
        }
        try {
            X509TrustManager trustAllCerts = new ApiClient$buildClient$trustAllCerts$1();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAllCerts}, new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustAllCerts);
            builder.hostnameVerifier((hostname, session) -> true);
        } catch (Exception e) {
            Log.w("ApiClient", "TLS setup failed: " + e.getMessage());
        }
        return builder.build();
    }

    public OkHttpClient getClient() {
        return client;
    }

    public void enqueue(Request request, Callback callback) {
        // enqueue wraps the callback in ApiClient$executeCallWithFallback$1 together with the
        // client, while executeWithFallback uses ApiClient$executeWithFallback$1 without it; both
        // send first on the default client.
        client.newCall(request).enqueue(new ApiClient$executeCallWithFallback$1(client, this, request, callback));
    }

    public void executeWithFallback(Request request, Callback callback) {
        client.newCall(request).enqueue(new ApiClient$executeWithFallback$1(this, request, callback));
    }

    public String formatNetworkError(String message) {
        // A null message counts as empty, so the generic branch then returns "Erreur réseau : "
        // with nothing after it.
        String text = message != null ? message : "";
        // The match is a case-sensitive substring test: "Read timed out" maps to the timeout text,
        // but "Timeout" with a capital T falls through to the generic message.
        if (text.contains("timeout") || text.contains("timed out")) {
            return "Le serveur ne répond pas (délai dépassé).";
        }
        if (text.contains("Unable to resolve host") || text.contains("Failed to resolve")) {
            return "Serveur introuvable. Vérifiez votre connexion Internet.";
        }
        return "Erreur réseau : " + text;
    }

    // The host alone (no scheme, no path); when none is given, the server chosen in the app's server
    // list (selected_server_ip, index 0 being the built-in one), else the one the last login stored.
    public String resolveHost(String host) {
        String trimmed = (host != null ? host : "").trim().replace("http://", "").replace("https://", "");
        trimmed = trimmed.split("/")[0];
        if (trimmed.length() > 0) {
            return trimmed;
        }
        // An empty host falls back to the picked server, which goes through resolveHost itself to
        // strip its scheme and path.
        String selected = pickedServer();
        if (selected.length() > 0) {
            return resolveHost(selected);
        }
        // The login-stored server_ip is returned exactly as stored, without scheme or path
        // stripping, and "" when absent.
        String stored = prefs().getString("server_ip", "");
        return stored != null ? stored : "";
    }

    // The address picked in the app's server list (index 0 being the built-in one), else "".
    private String pickedServer() {
        SharedPreferences prefs = prefs();
        // Only a non-zero selected_server_index lets selected_server_ip count; the stored address
        // is trimmed, and a missing key gives "".
        String selected = prefs.getInt("selected_server_index", 0) != 0 ? prefs.getString("selected_server_ip", "") : "";
        return selected != null ? selected.trim() : "";
    }

    // The chosen server's address when the user picked one in the server list, else the given one.
    public String serverUrl(String builtInUrl) {
        String selected = pickedServer();
        // builtInUrl passes through untouched, so a null one stays null and noServer then fails
        // the call.
        return selected.length() > 0 ? baseUrl(selected) : builtInUrl;
    }

    // Plain HTTP for bare IP addresses unless given (or picked in the server list) with https://,
    // HTTPS for names; null when no server is known yet.
    public String baseUrl(String host) {
        String target = resolveHost(host);
        if (target.length() == 0) {
            return null;
        }
        String name = target.split(":")[0];
        String given = host != null && host.trim().length() > 0 ? host.trim() : pickedServer();
        String scheme = !given.startsWith("https://") && Pattern.compile("^[0-9.]+$").matcher(name).matches() ? "http" : "https";
        return scheme + "://" + target;
    }

    // Answers the callback at once when there is no server to ask.
    private static boolean noServer(String base, Callback callback) {
        if (base != null) {
            return false;
        }
        // No Call was made, so the callback receives null in place of one.
        callback.onFailure(null, new java.io.IOException("Aucun serveur configuré"));
        return true;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("fp_vpn_prefs", Context.MODE_PRIVATE);
    }

    private String deviceId() {
        // ANDROID_ID is the value sent as hwid; a null one becomes "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    private Request post(String url, Map body, String token) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // A null or empty token sends no Authorization header rather than a bare "Bearer ".
        if (token != null && token.length() > 0) {
            builder.header("Authorization", "Bearer " + token);
        }
        // The body map is serialised by Gson and sent as UTF-8 JSON.
        builder.method("POST", app.config.AppUtils.createRequestBody(gson.toJson(body), MediaType.get("application/json; charset=utf-8")));
        return builder.build();
    }

    public void login(String serverAddress, String username, String pass, ApiClient$AuthCallback callback) {
        // A null address becomes "", which makes baseUrl fall back to the picked or stored server.
        String targetIp = serverAddress != null ? serverAddress : "";
        // The callback is built before the URL check, so a missing server is reported through the
        // same callback as a server answer.
        Callback loginCallback = new ApiClient$login$1(callback, this, targetIp, username, pass);
        String base = baseUrl(targetIp);
        if (noServer(base, loginCallback)) {
            return;
        }
        // Login sends the credentials and the device's hwid with no bearer token.
        Map body = MapsKt.mapOf(new Pair("username", username), new Pair("password", pass), new Pair("hwid", deviceId()));
        executeWithFallback(post(base + "/api/login", body, null), loginCallback);
    }

    public void ping(String serverIp) {
        SharedPreferences prefs = prefs();
        String base = baseUrl(serverIp);
        // Without a known server the ping is dropped, because ping has no caller callback to tell.
        if (base == null) {
            return;
        }
        // Username and token come from the preferences and are "" when missing, so an empty token
        // leaves out the header.
        Map body = MapsKt.mapOf(new Pair("username", prefs.getString("username", "")), new Pair("hwid", deviceId()));
        executeWithFallback(post(base + "/api/ping", body, prefs.getString("token", "")),
                new ApiClient$ping$1(this, prefs));
    }

    public void checkTrialStatus(String hwid, ApiClient$TrialCallback callback) {
        Callback statusCallback = new ApiClient$checkTrialStatus$1(callback, this, prefs());
        // An empty host selects the picked server, else the stored one; this applies to each job
        // that passes "".
        String base = baseUrl("");
        if (noServer(base, statusCallback)) {
            return;
        }
        Map body = MapsKt.mapOf(new Pair("hwid", hwid));
        executeWithFallback(post(base + "/api/trial/status", body, null), statusCallback);
    }

    public void checkAppUpdate(String currentVersion, ApiClient$UpdateCallback callback) {
        Callback updateCallback = new ApiClient$checkAppUpdate$1(callback, this);
        String base = baseUrl("");
        if (noServer(base, updateCallback)) {
            return;
        }
        Request.Builder builder = new Request.Builder();
        // A GET with no body and no token; the version is placed in the query string exactly as
        // given.
        builder.url(base + "/api/app/update?version=" + currentVersion);
        executeWithFallback(builder.build(), updateCallback);
    }

    public void fetchAnnouncements(Function1 callback) {
        Callback announcementsCallback = new ApiClient$fetchAnnouncements$1(callback, this);
        String base = baseUrl("");
        if (noServer(base, announcementsCallback)) {
            return;
        }
        Request.Builder builder = new Request.Builder();
        // The hwid travels in the query, and a bearer token is added only when one is stored.
        builder.url(base + "/api/announcements?hwid=" + deviceId());
        String token = prefs().getString("token", "");
        if (token != null && token.length() > 0) {
            builder.header("Authorization", "Bearer " + token);
        }
        executeWithFallback(builder.build(), announcementsCallback);
    }

    public void sendAnnouncementSeenAck(String announcementUuid, Function1 callback) {
        Callback ackCallback = new ApiClient$sendAnnouncementSeenAck$1(callback);
        String base = baseUrl("");
        if (noServer(base, ackCallback)) {
            return;
        }
        Map body = MapsKt.mapOf(new Pair("uuid", announcementUuid), new Pair("hwid", deviceId()));
        executeWithFallback(post(base + "/api/announcements/seen", body, prefs().getString("token", "")), ackCallback);
    }

    // Null when no server is known (nothing to tell).
    private Request disconnectRequest() {
        SharedPreferences prefs = prefs();
        String base = baseUrl("");
        if (base == null) {
            return null;
        }
        Map body = MapsKt.mapOf(new Pair("username", prefs.getString("username", "")), new Pair("hwid", deviceId()));
        return post(base + "/api/disconnect", body, prefs.getString("token", ""));
    }

    public void disconnect() {
        // disconnect and disconnectSync build the same request; this one is queued through
        // executeWithFallback and does not wait for the answer.
        Request request = disconnectRequest();
        if (request != null) {
            executeWithFallback(request, new ApiClient$disconnect$1());
        }
    }

    // Tells the server at once (the service is stopping); failures are only logged.
    public void disconnectSync() {
        Request request = disconnectRequest();
        if (request == null) {
            return;
        }
        // Blocks the calling thread on the proxy-free client; try-with-resources closes the
        // response whatever happens.
        try (Response response = ((OkHttpClient) clientProvider.getValue()).newCall(request).execute()) {
            Log.d("ApiClient", "Disconnect answered " + response.code());
        } catch (Exception e) {
            Log.w("ApiClient", "Disconnect failed: " + e.getMessage());
        }
    }

    public void registerConfigExport(String syncHost, String configUuid, String name, int maxImports, long deadlineMs,
            Function2 callback) {
        Callback exportCallback = new ApiClient$registerConfigExport$1(callback);
        // Export may target a host other than the account's; a null one means the picked or stored
        // server.
        String base = baseUrl(syncHost != null ? syncHost : "");
        if (noServer(base, exportCallback)) {
            return;
        }
        // Gson writes max_imports and import_deadline_ms as JSON numbers from the boxed int and
        // long.
        Map body = MapsKt.mapOf(new Pair("config_uuid", configUuid), new Pair("name", name),
                new Pair("max_imports", maxImports), new Pair("import_deadline_ms", deadlineMs));
        executeWithFallback(post(base + "/api/config/export", body, prefs().getString("token", "")), exportCallback);
    }

    public void trackConfigImport(String syncHost, String configUuid, Function2 callback) {
        Callback importCallback = new ApiClient$trackConfigImport$1(callback);
        String base = baseUrl(syncHost != null ? syncHost : "");
        if (noServer(base, importCallback)) {
            return;
        }
        Map body = MapsKt.mapOf(new Pair("config_uuid", configUuid), new Pair("hwid", deviceId()));
        // Import tracking sends no token, only the config id and the device's hwid.
        executeWithFallback(post(base + "/api/config/import", body, null), importCallback);
    }

    public void toggleFeature(String feature, boolean enable, String host, String username, String pass, String uuid,
            TriConsumer callback) {
        Callback toggleCallback = new ApiClient$toggleFeature$1(callback, this, prefs());
        // A panel call: the panel picked in the server list answers it, else the account's host.
        String base = serverUrl(baseUrl(host));
        if (noServer(base, toggleCallback)) {
            return;
        }
        Map body = MapsKt.mapOf(new Pair("feature", feature), new Pair("enabled", enable),
                new Pair("username", username), new Pair("password", pass), new Pair("uuid", uuid));
        // Unlike the other jobs, this one goes through enqueue, whose wrapper also receives the
        // client.
        enqueue(post(base + "/api/feature/toggle", body, prefs().getString("token", "")), toggleCallback);
    }
}

/*
 * Builds an Xray-core JSON configuration from connection parameters, writes it to the app cache
 * and runs the bundled binary as a child process. The same class also acts as an HTTP exchange or
 * as a completable task result holder, depending on which constructor created it. start calls stop
 * first, fills the log, dns, routing, policy, inbounds and outbounds sections, checks the binary's
 * ELF header against the process word size, then launches it and hands its output to a
 * ResultDeliveryTask thread. The fields change meaning with the role: service is the owner or
 * lock, process holds the child Process or an ExchangeFinder, and value and extra hold callbacks,
 * a codec and its connection, or a result and an error.
 */
package app.xray;

import app.dispatch.TaskRunner;

import app.engine.HttpResponse;

import com.google.android.gms.tasks.RuntimeExecutionException;

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.StreamResetException;

import okhttp3.internal.http2.ConnectionShutdownException;

import app.codec.ResponseCodec;

import okhttp3.internal.connection.ExchangeFinder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import app.callbacks.ErrorCallbacks;

import app.concurrent.DuplicateTaskCompletionException;

import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import util.TextHelper;

import androidx.activity.r_2;

import com.selvino.fp_vpn_pro.VpnTunnelService;
import com.selvino.fp_vpn_pro.ResultDeliveryTask;
import com.selvino.fp_vpn_pro.ServiceTaskRunner;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the Xray-core lifecycle: builds the JSON config for VLESS/VMess/Trojan/Reality
 * outbounds, writes it to cache, and launches the libXrayCore.so binary as a subprocess.
 */
public final class XrayRunner {

    private static final String TAG = "XrayBridge";
    /**
     * stop sets this and start clears it; trackFailure also sets it, and getResult and
     * ensureNotComplete read it as the task's completed flag.
     */
    public boolean done;
    /**
     * A VpnTunnelService for the runner, a RealCall for an exchange, or a private Object used as
     * the monitor by the task methods.
     */
    public final Object service;
    /**
     * Holds the running Xray Process between start and stop, the ExchangeFinder for an exchange,
     * or an r_2 instance for the task role.
     */
    public Object process;
    /**
     * Holds the onStart callback while running, the ResponseCodec for an exchange, or the result
     * that getResult returns.
     */
    public Object value;
    /**
     * Holds the onError callback while running, the codec's connection for an exchange, or the
     * failure that getResult casts to Exception.
     */
    public Object extra;

    /**
     * Task-holder constructor: a fresh Object becomes the lock for the synchronized reads in
     * getResult and ensureNotComplete.
     */
    public XrayRunner() {
        service = new Object();
        process = new r_2();
    }

    /**
     * Runner constructor; start casts service to VpnTunnelService and uses it as the Context for
     * preferences, cache dir and native library dir.
     */
    public XrayRunner(VpnTunnelService service) {
        this.service = service;
    }

    /**
     * Exchange constructor; extra caches the codec's connection, while trackFailure asks the codec
     * for it again.
     */
    public XrayRunner(RealCall call, ExchangeFinder finder, ResponseCodec codec) {
        this.service = call;
        process = finder;
        this.value = codec;
        extra = codec.connection();
    }

    /**
     * Host is set first, request lines starting with GET, POST or CONNECT in any case are skipped,
     * and each Name: Value line is added. Example: payload "GET / HTTP/1.1\r\nX-Up: [host]" with
     * host a.com gives {Host: a.com, X-Up: a.com}. A later Host line replaces the first, and a
     * parse error is logged while the headers gathered so far are returned.
     */
    public static JSONObject parsePayloadHeaders(String payload, String host) throws JSONException {
        JSONObject headers = new JSONObject();
        headers.put("Host", host);
        if (payload != null && !StringsKt.isBlank(payload)) {
            try {
                // Split the payload into lines on \n or \r\n
                Matcher matcher = Pattern.compile("\\r?\\n").matcher(payload);
                List<String> lines;
                // Without a line break, the whole payload is treated as one line.
                if (!matcher.find()) {
                    lines = CollectionsKt.listOf(payload);
                } else {
                    lines = new ArrayList<>(10);
                    int start = 0;
                    // Each match ends one line. After the last match the remainder is added, so a
                    // trailing newline yields an empty last line that the length check skips.
                    do {
                        lines.add(payload.substring(start, matcher.start()));
                        start = matcher.end();
                    } while (matcher.find());
                    lines.add(payload.substring(start));
                }
                for (String line : lines) {
                    String trimmed = StringsKt.trim(line).toString();
                    if (trimmed.length() == 0) continue;
                    if (StringsKt.startsWith(trimmed, "GET", true) || StringsKt.startsWith(trimmed, "POST", true) || StringsKt.startsWith(trimmed, "CONNECT", true)) {
                        continue;
                    }
                    // Only the first colon splits name from value, so a value like a:8080 keeps
                    // its colon; lines without any colon are dropped.
                    int colon = StringsKt.indexOf(trimmed, ':', 0, false);
                    if (colon != -1) {
                        String headerName = StringsKt.trim(trimmed.substring(0, colon)).toString();
                        String headerValue = StringsKt.trim(trimmed.substring(colon + 1)).toString();
                        if (headerName.length() > 0 && headerValue.length() > 0) {
                            // Both placeholders are replaced by the same host string, ignoring
                            // case; no port is added for [host_port].
                            String resolvedVal = StringsKt.replace(StringsKt.replace(headerValue, "[host]", host, true), "[host_port]", host, true);
                            headers.put(headerName, resolvedVal);
                        }
                    }
                }
            } catch (Exception e) {
                TextHelper.logError("Error parsing payload headers: ", e.getMessage(), "XrayBridge");
            }
        }
        return headers;
    }

    /**
     * Records a failure, if any, before RealCall.messageDone; the call passes requestDone before
     * responseDone, the reverse of this method's parameter order.
     */
    public IOException finishMessage(boolean responseDone, boolean requestDone, IOException e) {
        RealCall call = (RealCall) this.service;
        if (e != null) {
            trackFailure(e);
        }
        return call.messageDone(this, requestDone, responseDone, e);
    }

    public Object getResult() {
        Object result;
        synchronized (service) {
            // Calling before completion throws IllegalStateException instead of returning a
            // partial value.
            if (!done) {
                throw new IllegalStateException("Task is not yet complete");
            }
            // A stored failure takes precedence over value and is rethrown wrapped in
            // RuntimeExecutionException.
            Exception error = (Exception) this.extra;
            if (error != null) {
                throw new RuntimeExecutionException(error);
            }
            result = this.value;
        }
        return result;
    }

    public HttpResponse readResponse(boolean expectContinue) {
        try {
            // An IOException from the codec is tracked on the finder and connection, then rethrown
            // unchanged; other exceptions pass through untracked.
            HttpResponse response = ((ResponseCodec) value).readHeaders(expectContinue);
            // A null from the codec is returned without linking this exchange.
            if (response != null) {
                response.exchange = this;
            }
            return response;
        } catch (Exception e) {
            if (e instanceof IOException) {
                trackFailure((IOException) e);
            }
            throw e;
        }
    }

    /**
     * Clears the callbacks and marks the instance done before killing the process. Errors are
     * logged, never thrown, so start can always call this first.
     */
    public void stop() {
        try {
            // The callbacks are dropped before the process is killed, so value and extra no longer
            // hold the previous run's onStart and onError.
            done = true;
            this.value = null;
            extra = null;
            // API 26 and later force-kill with destroyForcibly; older releases call destroy.
            if (Build.VERSION.SDK_INT >= 26) {
                if (process != null) {
                    ((Process) process).destroyForcibly();
                }
            } else if (process != null) {
                ((Process) process).destroy();
            }
            // Cleared after the kill, so a second stop call finds no process and skips it.
            process = null;
            Log.d(TAG, "Xray process stopped.");
        } catch (Exception e) {
            TextHelper.logError("Failed to stop Xray: ", e.getMessage(), TAG);
        }
    }

    /**
     * Sets done, reports the failure to the ExchangeFinder, then decides under the connection's
     * lock whether the connection may take more exchanges.
     */
    public void trackFailure(IOException e) {
        done = true;
        ((ExchangeFinder) process).trackFailure(e);
        HttpConnection connection = ((ResponseCodec) value).connection();
        RealCall call = (RealCall) this.service;
        // Marks the connection as unusable for new exchanges depending on the failure kind
        synchronized (connection) {
            if (e instanceof StreamResetException) {
                if (((StreamResetException) e).errorCode == ErrorCode.REFUSED_STREAM) {
                    // The first REFUSED_STREAM is tolerated; from the second one on (count 2), the
                    // connection takes no new exchanges and a route failure is counted.
                    if (++connection.refusedStreamCount > 1) {
                        connection.noNewExchanges = true;
                        connection.routeFailureCount++;
                    }
                } else if (((StreamResetException) e).errorCode != ErrorCode.CANCEL || !call.canceled) {
                    connection.noNewExchanges = true;
                    connection.routeFailureCount++;
                }
            } else if (connection.http2Connection == null || e instanceof ConnectionShutdownException) {
                connection.noNewExchanges = true;
                // The route is reported as failed only if this connection never completed a
                // successful exchange.
                if (connection.successCount == 0) {
                    HttpConnection.connectFailed(call.client, connection.route, e);
                    connection.routeFailureCount++;
                }
            }
        }
    }

    // Throws because the task has already been completed.
    public void ensureNotComplete() {
        // done is first read without the lock as a fast check, then reread under it; the message
        // names the result, a failure, or an unknown issue.
        if (this.done) {
            boolean complete;
            synchronized (this.service) {
                complete = this.done;
            }
            IllegalStateException exception;
            if (complete) {
                Exception error;
                synchronized (this.service) {
                    error = (Exception) this.extra;
                }
                String description;
                if (error == null) {
                    boolean succeeded;
                    synchronized (this.service) {
                        succeeded = this.done && this.extra == null;
                    }
                    // succeeded holds here, so getResult returns value rather than throwing.
                    description = succeeded ? "result ".concat(String.valueOf(getResult())) : "unknown issue";
                } else {
                    description = "failure";
                }
                exception = new DuplicateTaskCompletionException("Complete with: ".concat(description), error);
            } else {
                // Reached only if done was cleared between the unlocked and locked reads.
                exception = new IllegalStateException("DuplicateTaskCompletionException can only be created from completed Task.");
            }
            throw exception;
        }
    }

    /**
     * Accepts an existing non-directory file whose first four bytes are the ELF magic and whose
     * class byte fits this process: 2 for a 64-bit process, 1 for a 32-bit one. Any exception
     * returns false.
     */
    public static boolean isValidXrayBinary(String path) {
        File file = new File(path);
        if (!file.exists() || file.isDirectory()) return false;

        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] header = new byte[5];
            // A single read that yields fewer than five bytes rejects the file.
            if (fis.read(header) < 5) return false;

            if (header[0] != (byte) 0x7F || header[1] != 'E' || header[2] != 'L' || header[3] != 'F') {
                return false;
            }

            byte elfClass = header[4]; // 1 = 32-bit, 2 = 64-bit
            // is64Bit describes the running process, so a 32-bit app on a 64-bit device needs a
            // 32-bit binary.
            boolean is64BitOS = android.os.Process.is64Bit();

            return (is64BitOS && elfClass == 2) || (!is64BitOS && elfClass == 1);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Rebuilds the whole config on each call, writes it to xray_config.json in the cache dir and
     * runs it. Failures are posted to the main looper rather than thrown, and a successful launch
     * hands output to a ResultDeliveryTask thread.
     */
    public void start(String pKey, String uuid, String address, int port, String sni, String path,
                       boolean tls, String host, String realityPbk, String realitySid, String password,
                       String payload, String proxyStr, int localSocksPort, String vDns, boolean gMux,
                       Function0 onStart, ErrorCallbacks onError) {
        Context context = (VpnTunnelService) this.service;
        try {
            stop();
            // stop set done and cleared the callbacks, so both are restored only after it; storing
            // them before stop would wipe them.
            done = false;
            this.value = onStart;
            this.extra = onError;

            String proxyHost = null;
            int proxyPort = 0;
            // The proxy string is split at its first colon, and an unparsable port falls back to
            // 8080. Example: "h:3128" gives port 3128, and "h:abc" or "h:3128:9" give 8080.
            if (proxyStr != null && !StringsKt.isBlank(proxyStr) && StringsKt.contains(proxyStr, ":", false)) {
                proxyHost = StringsKt.trim(StringsKt.substringBefore(proxyStr, ":", proxyStr)).toString();
                Integer portVal = StringsKt.toIntOrNull(StringsKt.trim(StringsKt.substringAfter(proxyStr, ":", proxyStr)).toString());
                proxyPort = portVal != null ? portVal.intValue() : 8080;
            }

            JSONObject config = new JSONObject();

            // Apply Logging directly from global preferences
            SharedPreferences prefs = context.getSharedPreferences("fp_vpn_prefs", 0);
            // Mapa los niveles detallados (trace, etc) a los niveles que Xray reconoce.
            String rawLog = prefs.getString("global_loglevel", "etat");
            String logLevel = "warning";
            // switch on a null String throws, so a stored null is replaced by the same default.
            if (rawLog == null) rawLog = "etat";
            // trace folds into debug, while warn, the default and any unrecognised value all map
            // to warning.
            switch (rawLog) {
                case "error":
                    logLevel = "error";
                    break;
                case "warn":
                case "etat":
                    logLevel = "warning";
                    break;
                case "info":
                    logLevel = "info";
                    break;
                case "debug":
                case "trace":
                    logLevel = "debug";
                    break;
                default:
                    logLevel = "warning";
                    break;
            }
            JSONObject logObj = new JSONObject();
            logObj.put("loglevel", logLevel);
            config.put("log", logObj);

            // Inyección Integrada de DNS Restrictivo Nativo de Xray (VPN)
            JSONObject dnsObj = new JSONObject();
            JSONArray dnsServers = new JSONArray();
            
            // Ad blocking is on unless the preference was stored as false.
            boolean isAdBlock = context.getSharedPreferences("fp_vpn_prefs", Context.MODE_PRIVATE).getBoolean("global_adblock", true);
            if (isAdBlock) {
                dnsServers.put("94.140.14.14"); // AdGuard primario
                dnsServers.put("94.140.15.15"); // AdGuard secundario (Backup)
            }
            if (vDns != null && !StringsKt.isBlank(vDns)) {
                // Solo añadimos el DNS de la GUI si parece una IP o dominio
                if (StringsKt.contains(vDns, ".", false) || StringsKt.contains(vDns, ":", false)) {
                    String cleanDns = vDns;
                    // A single colon parts a port from the address; an IPv6 address holds several and stays whole
                    if (vDns.indexOf(':') == vDns.lastIndexOf(':') && StringsKt.contains(vDns, ":", false)) cleanDns = StringsKt.substringBefore(vDns, ":", vDns);
                    
                    if (cleanDns.length() > 0) {
                        // The duplicate check searches the JSON text of the list for cleanDns, so
                        // an entry already added is not listed twice.
                        String currentList = dnsServers.toString();
                        if (!StringsKt.contains(currentList, cleanDns, false)) {
                            dnsServers.put(cleanDns);
                        }
                    }
                }
            }

            // Failsafes globales
            dnsServers.put("1.1.1.1");
            // The fallbacks are appended last, after any ad-block and user servers, without a
            // duplicate check.
            dnsServers.put("8.8.8.8");

            dnsObj.put("servers", dnsServers);
            // Obligamos a Xray a pedir siempre registros IPv4.
            dnsObj.put("queryStrategy", "UseIPv4");
            config.put("dns", dnsObj);

            JSONObject routing = new JSONObject();
            // Routing resolves domains to IPv4 as the dns block does.
            routing.put("domainStrategy", "UseIPv4");
            config.put("routing", routing);

            JSONObject policy = new JSONObject();
            JSONObject levels = new JSONObject();
            JSONObject lvl0 = new JSONObject();
            lvl0.put("handshake", 4);
            lvl0.put("connIdle", 300);
            lvl0.put("uplinkOnly", 2);
            lvl0.put("downlinkOnly", 5);
            lvl0.put("bufferSize", 512);
            levels.put("0", lvl0);
            policy.put("levels", levels);
            JSONObject sysPolicy = new JSONObject();
            // All four traffic counters are disabled.
            sysPolicy.put("statsInboundDownlink", false);
            sysPolicy.put("statsInboundUplink", false);
            sysPolicy.put("statsOutboundDownlink", false);
            sysPolicy.put("statsOutboundUplink", false);
            policy.put("system", sysPolicy);
            config.put("policy", policy);

            JSONObject inbound = new JSONObject();
            inbound.put("port", localSocksPort);
            inbound.put("listen", "127.0.0.1");
            inbound.put("protocol", "socks");
            JSONObject settingsIn = new JSONObject();
            settingsIn.put("auth", "noauth");
            settingsIn.put("udp", true);
            inbound.put("settings", settingsIn);
            JSONObject sniffing = new JSONObject();
            sniffing.put("enabled", false);
            inbound.put("sniffing", sniffing);
            config.put("inbounds", new JSONArray().put(inbound));

            JSONObject outbound = new JSONObject();
            // pKey selects the outbound: trojan_ws uses a servers list with password, or uuid when
            // password is null; every other key takes the vnext form, where anything but vmess_ws
            // becomes VLESS.
            if (pKey.equals("trojan_ws")) {
                outbound.put("protocol", "trojan");
                JSONObject server = new JSONObject();
                server.put("address", address);
                server.put("port", port);
                server.put("password", password != null ? password : uuid);
                outbound.put("settings", new JSONObject().put("servers", new JSONArray().put(server)));
            } else {
                boolean isVmess = pKey.equals("vmess_ws");
                outbound.put("protocol", isVmess ? "vmess" : "vless");
                JSONObject vnext = new JSONObject();
                vnext.put("address", address);
                vnext.put("port", port);
                JSONObject user = new JSONObject();
                user.put("id", uuid);
                if (isVmess) {
                    user.put("alterId", 0);
                    user.put("security", "auto");
                } else {
                    user.put("encryption", "none");
                    // Only vless_reality gets the vision flow.
                    if (pKey.equals("vless_reality")) user.put("flow", "xtls-rprx-vision");
                }
                vnext.put("users", new JSONArray().put(user));
                outbound.put("settings", new JSONObject().put("vnext", new JSONArray().put(vnext)));
            }

            JSONObject stream = new JSONObject();
            // Reality runs over raw TCP, with null keys replaced by empty strings. Every other key
            // uses WebSocket, with TLS added only when tls is true.
            if (pKey.equals("vless_reality")) {
                stream.put("network", "tcp");
                stream.put("security", "reality");
                JSONObject reality = new JSONObject();
                reality.put("show", false);
                reality.put("publicKey", realityPbk != null ? realityPbk : "");
                reality.put("shortId", realitySid != null ? realitySid : "");
                reality.put("serverName", sni);
                JSONObject utls = new JSONObject();
                utls.put("fingerprint", "chrome");
                reality.put("utls", utls);
                stream.put("realitySettings", reality);
            } else {
                stream.put("network", "ws");
                stream.put("security", tls ? "tls" : "none");
                if (tls) {
                    JSONObject tlsSet = new JSONObject();
                    tlsSet.put("serverName", sni);
                    tlsSet.put("allowInsecure", false);
                    tlsSet.put("fingerprint", "chrome");
                    stream.put("tlsSettings", tlsSet);
                }
                JSONObject wsSet = new JSONObject();
                // An empty path becomes /; a null path throws here and ends in the catch block.
                wsSet.put("path", path.length() == 0 ? "/" : path);
                // The Host header falls back to sni when host is null or empty.
                wsSet.put("headers", parsePayloadHeaders(payload, (host == null || host.length() == 0) ? sni : host));
                stream.put("wsSettings", wsSet);
            }
            
            // Keep-alive y buffers TCP
            JSONObject sockopt = new JSONObject();
            sockopt.put("tcpKeepAliveInterval", 15);
            sockopt.put("tcpKeepAliveIdle", 15);
            sockopt.put("tcpSendBufferSize", 1048576); // 1MB de buffer envío
            sockopt.put("tcpReceiveBufferSize", 1048576); // 1MB de buffer recepción
            
            // Native Xray HTTP Proxy Support
            if (proxyHost != null && !StringsKt.isBlank(proxyHost) && proxyPort > 0) {
                sockopt.put("dialerProxy", "http-proxy-out");
            }
            stream.put("sockopt", sockopt);
            
            outbound.put("streamSettings", stream);

            // MUX siempre apagado para VLESS Reality.
            boolean enableMux = !pKey.equals("vless_reality") && gMux;
            // Mux with concurrency 8 is added only when gMux is set.
            if (enableMux) {
                JSONObject muxSet = new JSONObject();
                muxSet.put("enabled", true);
                muxSet.put("concurrency", 8);
                outbound.put("mux", muxSet);
            }

            // The main outbound is placed first, so Xray uses it as the default route; the proxy
            // outbound is reached only through dialerProxy.
            JSONArray outbounds = new JSONArray().put(outbound);

            // Dial the HTTP Proxy natively using Xray's dialerProxy logic
            if (proxyHost != null && !StringsKt.isBlank(proxyHost) && proxyPort > 0) {
                JSONObject proxyOutbound = new JSONObject();
                proxyOutbound.put("tag", "http-proxy-out");
                proxyOutbound.put("protocol", "http");
                JSONObject proxySettings = new JSONObject();
                JSONArray proxyServers = new JSONArray();
                JSONObject proxyServer = new JSONObject();
                proxyServer.put("address", proxyHost);
                proxyServer.put("port", proxyPort);
                proxyServers.put(proxyServer);
                proxySettings.put("servers", proxyServers);
                proxyOutbound.put("settings", proxySettings);
                outbounds.put(proxyOutbound);
                
                Log.i(TAG, "Configured dialerProxy via HTTP Proxy: " + proxyHost + ":" + proxyPort);
            }

            config.put("outbounds", outbounds);

            // The file is overwritten on each start; toString(4) indents the JSON by four spaces.
            File configFile = new File(context.getCacheDir(), "xray_config.json");
            try (FileOutputStream fos = new FileOutputStream(configFile)) {
                fos.write(config.toString(4).getBytes(Charsets.UTF_8));
            }
            Log.d(TAG, "Generated config: " + configFile.getAbsolutePath());

            String binPath = context.getApplicationInfo().nativeLibraryDir + "/libXrayCore.so";
            
            // The check runs after the config is written, so an invalid binary still leaves the
            // file in the cache; onError is posted and no process starts.
            if (!isValidXrayBinary(binPath)) {
                Log.e(TAG, "Xray aborted: libXrayCore.so is invalid or incompatible with this device architecture.");
                new Handler(Looper.getMainLooper()).post(new TaskRunner(19, onError));
                return;
            }
            
            // The command line is the binary path, then run -c and the absolute config path.
            List command = CollectionsKt.listOf(new String[]{binPath, "run", "-c", configFile.getAbsolutePath()});

            ProcessBuilder pb = new ProcessBuilder(command);

            // XRAY_LOCATION_ASSET points Xray at the cache dir for its asset files.
            Map<String, String> env = pb.environment();
            // The cache dir is the same directory the config was written to.
            env.put("XRAY_LOCATION_ASSET", context.getCacheDir().getAbsolutePath());
            // stderr is merged into stdout, so the single reader thread sees all output.
            pb.redirectErrorStream(true);

            Process xrayProcess = pb.start();
            // Stored so that a later stop can kill it.
            process = xrayProcess;

            // The reader gets rawLog, not the mapped level, plus a fresh BooleanRef and this
            // runner.
            new Thread(new ResultDeliveryTask(xrayProcess, rawLog, new Ref.BooleanRef(), this)).start();

        } catch (Exception e) {
            // Any exception, including JSON, I/O or a null pKey or path, lands here; process stays
            // null because stop cleared it and no launch succeeded.
            Log.e(TAG, "Failed to start Xray: " + e.getMessage());
            new Handler(Looper.getMainLooper()).post(new ServiceTaskRunner(this, 9, e));
        }
    }
}

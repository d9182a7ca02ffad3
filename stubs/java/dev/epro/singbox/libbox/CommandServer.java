// Stand-in for sing-box libbox (dev.epro.singbox.libbox), which no registry serves: only the members the app calls.
package dev.epro.singbox.libbox;

/**
 * Stand-in command server: checks the config JSON (each outbound's type and the fields that it
 * needs), opens the TUN through the platform for a tun inbound (as sing-box does), and reports
 * through the handler. It routes no packets.
 */
public final class CommandServer {
    /** The outbound types known here, with the fields that each needs. */
    private static final java.util.Map<String, String[]> NEEDED = java.util.Map.of("socks", new String[0], "urltest", new String[0], "direct", new String[0],
            "shadowsocks", new String[]{"server", "server_port", "method", "password"},
            "wireguard", new String[]{"server", "server_port", "private_key", "peer_public_key", "local_address"});
    private final CommandServerHandler handler;
    private final PlatformInterface platform;
    private volatile boolean started;
    private volatile String config;
    private volatile int tunFd = -1;

    CommandServer(CommandServerHandler handler, PlatformInterface platform) {
        this.handler = handler;
        this.platform = platform;
    }

    public void start() throws Exception {
        started = true;
    }

    public void startOrReloadService(String configJson, OverrideOptions options) throws Exception {
        if (!started) {
            throw new Exception("command server not started");
        }
        org.json.JSONObject root = new org.json.JSONObject(configJson);
        org.json.JSONArray outbounds = root.optJSONArray("outbounds");
        for (int i = 0; outbounds != null && i < outbounds.length(); i++) {
            org.json.JSONObject outbound = outbounds.getJSONObject(i);
            String[] fields = NEEDED.get(outbound.optString("type"));
            if (fields == null) {
                throw new Exception("outbounds[" + i + "]: unknown outbound type: " + outbound.optString("type"));
            }
            for (String field : fields) {
                if (outbound.optString(field).isEmpty()) {
                    throw new Exception("outbounds[" + i + "]: missing " + field);
                }
            }
        }
        org.json.JSONArray inbounds = root.optJSONArray("inbounds");
        for (int i = 0; inbounds != null && i < inbounds.length(); i++) {
            org.json.JSONObject inbound = inbounds.getJSONObject(i);
            if (!"tun".equals(inbound.optString("type"))) {
                continue;
            }
            java.util.List<RoutePrefix> prefixes = new java.util.ArrayList<>();
            org.json.JSONArray addresses = inbound.optJSONArray("address");
            for (int k = 0; addresses != null && k < addresses.length(); k++) {
                String[] parts = addresses.getString(k).split("/");
                if (!parts[0].contains(":")) {
                    prefixes.add(new RoutePrefix(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : 32));
                }
            }
            tunFd = platform.openTun(new TunOptions(prefixes));
        }
        config = configJson;
        handler.writeDebugMessage("info: sing-box stand-in started (tun fd " + tunFd + ")");
    }

    public void closeService() throws Exception {
        config = null;
        tunFd = -1;
    }

    public void close() {
        started = false;
    }

    public void wake() {
        handler.writeDebugMessage("debug: wake");
    }

    public void resetNetwork() {
        handler.writeDebugMessage("debug: reset network");
    }

    /** The config of the running service, null when stopped. */
    public String getConfig() {
        return config;
    }
}

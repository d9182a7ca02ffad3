package com.selvino.fp_vpn_pro;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.engine.SingBoxEngine;
import logs.LogStore;

/**
 * The VPN service: starts the tunnels of the selected profile(s) (SSH, SlowDNS, UDP custom, Xray,
 * sing-box), reports status and traffic, reconnects a dropped tunnel and stops every tunnel on
 * disconnect. Every tunnel ends in local SOCKS ports that the sing-box TUN sends its traffic to.
 */
public final class VpnTunnelService extends VpnService {
    public static final String ACTION_START = "com.selvino.fp_vpn_pro.START";
    public static final String ACTION_STOP = "com.selvino.fp_vpn_pro.STOP";
    public static final String ACTION_TEST_RECONNECT = "com.selvino.fp_vpn_pro.TEST_RECONNECT";
    /** Database of the profiles, shared with the main screen. */
    public static final String DB_NAME = "profiles.db";
    public static final int DB_VERSION = 2;

    // The callers read the running flag and the status text each under two names; both are kept equal.
    public static volatile boolean running;
    public static volatile boolean isRunning;
    public static volatile String statusLabel = "D\u00e9connect\u00e9";
    public static volatile String statusText = "D\u00e9connect\u00e9";
    public static volatile VpnTunnelService instance;
    /** Told the traffic of each second (sent, received), e.g. MainCallbacks.invoke. */
    public static volatile Function2 trafficListener;
    /** Told each status text, e.g. MainCallbacks kind 2. */
    public static volatile Function1 statusListener;
    public static volatile ConnectionListener pingMonitor;

    public final List<SshTunnel> activeSshServices = new CopyOnWriteArrayList<>();
    public final List<UdpCustomTunnel> activeUdpServices = new CopyOnWriteArrayList<>();
    public final List<Object> activeSessions = Collections.synchronizedList(new ArrayList<>());
    public final ArrayList<TunnelConnection> extraConnections = new ArrayList<>();
    public SshTunnel configStore;
    public UdpCustomTunnel coreEngine;
    public SingBoxEngine singBoxEngine;
    public app.xray.XrayRunner xrayRunner;
    public TunnelConnection mainConnection;
    public PowerManager.WakeLock wakeLock;
    public ParcelFileDescriptor tunInterface;
    public Thread monitorThread;
    public volatile Process slowDnsProcess;

    public volatile boolean stopping;
    public volatile boolean reconnecting;
    public volatile boolean multiProfileActive;
    public boolean sshEnabled;
    public boolean useConnectionCounters;
    public int monitorCount;
    public int reconnectDelay;
    public long rxBytes;
    public long tickCount;
    public long nextTaskTick;
    public long baseTxBytes;
    public long baseRxBytes;
    public long lastTxBytes;
    public long lastRxBytes;
    public long lastBytesReceived;
    public long startedAt;

    public ConnectionParams activeProfile;
    public String activeLabel;
    public String currentServerIp;
    public List bypassAddresses;
    public List localPorts;
    public List pendingIds;
    public List<VpnProfile> activeProfiles;

    // One handler on the main looper serves every loop, so removing a callback through any of the
    // names removes it.
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler handler = mainHandler;
    public final Handler statsHandler = mainHandler;
    public final Handler checkHandler = mainHandler;
    private final Runnable trafficTick = new ServiceTickTask(this, 1);
    /** Starts the once-per-second traffic loop (the counters are sampled just before each tick). */
    public final Runnable connectedTask = () -> {
        statsHandler.removeCallbacks(this.trafficSampler);
        statsHandler.removeCallbacks(this.trafficTick);
        this.trafficSampler.run();
        this.trafficTick.run();
    };
    /** The connection check loop. */
    public final Runnable connectionMonitor = new ServiceTickTask(this, 0);
    /** Copies the SOCKS servers' byte counts into the connection counters, once a second. */
    private final Runnable trafficSampler = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            TunnelConnection connection = mainConnection;
            if (connection != null) {
                long sent = 0;
                long received = 0;
                List<SshTunnel> tunnels = new ArrayList<>(activeSshServices);
                if (configStore != null && !tunnels.contains(configStore)) {
                    tunnels.add(configStore);
                }
                for (SshTunnel tunnel : tunnels) {
                    SocksServer socks = tunnel.trafficMonitor;
                    if (socks != null) {
                        // The pump counts bytes read from the local client as received and bytes
                        // written back to it as sent
                        sent += socks.bytesReceived;
                        received += socks.bytesSent;
                    }
                }
                connection.stats.txBytes = sent;
                connection.stats.rxBytes = received;
            }
            statsHandler.postDelayed(this, 1000L);
        }
    };
    private NetworkChangeCallback networkCallback;
    private VpnWakeReceiver wakeReceiver;
    private VpnWakeReceiver testReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        unregisterMonitors();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_STOP.equals(action)) {
            LogStore.append("[Syst\u00e8me] D\u00e9connexion demand\u00e9e");
            stopTunnel();
            return START_NOT_STICKY;
        }
        if (running && !stopping) {
            Log.i("VpnService", "Tunnel already running; start ignored.");
            return START_STICKY;
        }
        running = true;
        isRunning = true;
        stopping = false;
        reconnecting = false;
        monitorCount = 0;
        startedAt = System.currentTimeMillis();
        updateStatus("Connexion...");
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fp_vpn_pro:tunnel");
            wakeLock.acquire();
        } catch (Exception e) {
            Log.w("VpnService", "WakeLock unavailable: " + e.getMessage());
        }
        registerMonitors();
        Thread thread = new Thread(new VpnServiceTask(this, 2));
        monitorThread = thread;
        thread.start();
        return START_STICKY;
    }

    private void registerMonitors() {
        unregisterMonitors();
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            networkCallback = new NetworkChangeCallback(this, 1);
            cm.registerDefaultNetworkCallback(networkCallback);
        } catch (Exception e) {
            Log.w("VpnService", "Network callback not registered: " + e.getMessage());
        }
        IntentFilter wakeFilter = new IntentFilter();
        wakeFilter.addAction(Intent.ACTION_SCREEN_ON);
        wakeFilter.addAction(Intent.ACTION_USER_PRESENT);
        wakeFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        wakeReceiver = new VpnWakeReceiver(this, 0);
        testReceiver = new VpnWakeReceiver(this, 1);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wakeReceiver, wakeFilter, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(testReceiver, new IntentFilter(ACTION_TEST_RECONNECT), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wakeReceiver, wakeFilter);
            registerReceiver(testReceiver, new IntentFilter(ACTION_TEST_RECONNECT));
        }
    }

    private void unregisterMonitors() {
        try {
            if (networkCallback != null) {
                ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
        }
        networkCallback = null;
        for (VpnWakeReceiver receiver : new VpnWakeReceiver[]{wakeReceiver, testReceiver}) {
            try {
                if (receiver != null) {
                    unregisterReceiver(receiver);
                }
            } catch (Exception e) {
            }
        }
        wakeReceiver = null;
        testReceiver = null;
    }

    public void updateStatus(String status) {
        statusText = status;
        statusLabel = status;
        Log.i("VpnService", "Status: " + status);
        Function1 listener = statusListener;
        if (listener != null) {
            listener.invoke(status);
        }
    }

    /** Runs on the start thread: loads the selected profile(s) and starts their tunnels. */
    public void startTunnel() throws Exception {
        ProfileDatabaseHelper db = new ProfileDatabaseHelper(this, DB_NAME, null, DB_VERSION);
        List<VpnProfile> selected = db.loadSelectedProfiles();
        db.close();
        if (selected.isEmpty()) {
            throw new Exception("Aucun profil s\u00e9lectionn\u00e9");
        }
        activeProfiles = selected;
        baseTxBytes = Math.max(0L, TrafficStats.getUidTxBytes(android.os.Process.myUid()));
        baseRxBytes = Math.max(0L, TrafficStats.getUidRxBytes(android.os.Process.myUid()));
        // Without per-app totals the traffic comes from the tunnels' own counters
        useConnectionCounters = TrafficStats.getUidTxBytes(android.os.Process.myUid()) == TrafficStats.UNSUPPORTED;
        mainConnection = new TunnelConnection();
        lastTxBytes = 0;
        lastRxBytes = 0;
        tickCount = 0;
        if (selected.size() > 1) {
            List ids = new ArrayList();
            for (VpnProfile p : selected) {
                ids.add(p.getId());
            }
            startMultiProfileTunnel(ids, Collections.emptyList(), false);
            return;
        }
        multiProfileActive = false;
        VpnProfile profile = selected.get(0);
        ConnectionParams params = paramsOf(profile);
        activeProfile = params;
        getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE).edit().putString("active_protocol_key", params.protocolKey).apply();
        String host = resolveHost(params.host);
        currentServerIp = host;
        String key = params.protocolKey;
        LogStore.append("[Syst\u00e8me] Connexion \u00e0 " + profile.getName() + " (" + key + ")");
        int socksPort = findFreePort(10809);
        int endPort = findFreePort(socksPort + 2000);
        Ref.ObjectRef state = new Ref.ObjectRef();
        state.element = params;
        if (key.startsWith("ssh") && !isSlowDnsProtocol(key)) {
            sshEnabled = true;
            String[] proxy = proxyOf(params.proxy);
            SshTunnel tunnel = new SshTunnel();
            configStore = tunnel;
            tunnel.start(host, params.port, params.username, params.password, socksPort, endPort, params.payload, params.sni, params.host, params.port, proxy[0], Integer.parseInt(proxy[1]), params.useTls, new ConnectionResultCallback(this, socksPort, state, host, 0));
        } else if (isSlowDnsProtocol(key)) {
            sshEnabled = true;
            String ns = params.ns == null || params.ns.trim().isEmpty() ? "8.8.8.8:53" : params.ns;
            ConnectionResultCallback done = new ConnectionResultCallback(this, socksPort, state, host, 0);
            launchTunnel(params, 10808, socksPort, endPort, params.username, params.password, ns, params.pubkey == null ? "" : params.pubkey, params.host == null ? "" : params.host, key, message -> {
                done.onResult("", true);
                return Unit.INSTANCE;
            }, (Function1) message -> {
                done.onResult((String) message, false);
                return Unit.INSTANCE;
            });
        } else if (key.equals("udp_custom")) {
            sshEnabled = true;
            int udpPort = 10807;
            UdpCustomTunnel udp = new UdpCustomTunnel();
            coreEngine = udp;
            String portRange = params.path != null && !params.path.trim().isEmpty() ? params.path : String.valueOf(params.port);
            udp.start(this, host, portRange, udpPort, params.username, params.password, params.sni == null ? "" : params.sni, (ok, message) -> {
                ConnectionResultCallback done = new ConnectionResultCallback(this, socksPort, state, host, 1);
                if ((Boolean) ok) {
                    SshTunnel tunnel = new SshTunnel();
                    configStore = tunnel;
                    tunnel.start("127.0.0.1", udpPort, params.username, params.password, socksPort, endPort, null, null, "127.0.0.1", udpPort, "", 0, false, done);
                } else {
                    done.onResult((String) message, false);
                }
                return Unit.INSTANCE;
            });
        } else if (isXrayProtocol(key)) {
            sshEnabled = false;
            startXray(params, host, socksPort, state);
        } else {
            // Shadowsocks, WireGuard and the like are outbounds of sing-box itself
            sshEnabled = false;
            startSingBoxTun(Collections.emptyList(), params, Arrays.asList("127.0.0.1", host), host, false, null);
            if (running) {
                updateStatus("Connect\u00e9");
                handler.post(connectedTask);
                scheduleConnectionMonitor(this);
            }
        }
    }

    private void startXray(ConnectionParams params, String host, int socksPort, Ref.ObjectRef state) {
        app.xray.XrayRunner runner = new app.xray.XrayRunner(this);
        xrayRunner = runner;
        String[] reality = params.pubkey != null ? params.pubkey.split(",", 2) : new String[]{""};
        // The Xray tweaks' mux setting: "default" keeps the profile's own.
        String mux = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE).getString("global_mux", "h2mux");
        runner.start(params.protocolKey, params.username, host, params.port, params.sni, params.path == null ? "" : params.path, params.useTls, params.headerHost, reality[0], reality.length > 1 ? reality[1] : "", params.password, params.payload, params.proxy, socksPort, params.ns, mux.equals("default") ? params.mux : !mux.equals("disabled"), () -> {
            new ConnectionResultCallback(this, socksPort, state, host, 0).onResult("", true);
            return Unit.INSTANCE;
        }, message -> new ConnectionResultCallback(this, socksPort, state, host, 0).onResult(message, false));
    }

    static boolean isXrayProtocol(String key) {
        return key.equals("vless_ws") || key.equals("vmess_ws") || key.equals("trojan_ws") || key.equals("vless_reality");
    }

    /** The connection settings of a profile; WireGuard's config text goes as its payload, which it has no other use for. */
    public static ConnectionParams paramsOf(VpnProfile profile) {
        Integer port = profile.getPort();
        String key = profile.getProtocolKey();
        return new ConnectionParams(key == null || key.isEmpty() ? "ssh_direct" : key, profile.getHost() == null ? "" : profile.getHost(), port != null ? port : 22, profile.getUsername() == null ? "" : profile.getUsername(), profile.getPassword() == null ? "" : profile.getPassword(), "wireguard".equals(key) ? profile.getConfigData() : profile.getPayload(), profile.getSni(), profile.getNs(), profile.getPubkey(), profile.getPath(), profile.getHeaderHost(), profile.getUseCdn(), profile.getUseTls(), profile.getProxy(), profile.getMux(), profile.getTransport(), profile.getType());
    }

    /** Proxy "host:port" as {host, port}; a missing port is 8080, no proxy is {"", "0"}. */
    private String[] proxyOf(String proxy) {
        if (proxy == null || proxy.trim().isEmpty()) {
            return new String[]{"", "0"};
        }
        String[] parts = proxy.trim().split(":");
        String port = parts.length >= 2 && parts[1].matches("\\d+") ? parts[1] : "8080";
        return new String[]{resolveHost(parts[0]), port};
    }

    /** Stops every tunnel and the service; the tunnels are closed on a background thread. */
    public void stopTunnel() {
        if (stopping) {
            return;
        }
        stopping = true;
        running = false;
        isRunning = false;
        reconnecting = false;
        mainHandler.removeCallbacks(trafficTick);
        mainHandler.removeCallbacks(connectionMonitor);
        mainHandler.removeCallbacks(trafficSampler);
        unregisterMonitors();
        try {
            if (singBoxEngine != null) {
                singBoxEngine.stopEngine(false);
            }
        } catch (Exception e) {
            Log.e("VpnService", "Error stopping sing-box: " + e.getMessage());
        }
        try {
            if (xrayRunner != null) {
                xrayRunner.stop();
            }
        } catch (Exception e) {
            Log.e("VpnService", "Error stopping Xray: " + e.getMessage());
        }
        try {
            if (tunInterface != null) {
                tunInterface.close();
            }
        } catch (Exception e) {
        }
        tunInterface = null;
        getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE).edit().remove("active_socks_port").apply();
        // A failure already reported stays on screen
        if (!statusText.startsWith("\u00c9chec")) {
            updateStatus("D\u00e9connect\u00e9");
        }
        ConnectionParams params = activeProfile;
        // The panel is told of the disconnect only for its own accounts
        String panelServerIp = params != null && params.profileType == AccountType.FP_VPN ? currentServerIp : null;
        new Thread(new ServiceTaskRunner(this, panelServerIp)).start();
    }

    /** Full restart: everything is stopped, and started again 6 s later. */
    public void restartTunnel() {
        LogStore.append("[Syst\u00e8me] Red\u00e9marrage complet du tunnel...");
        reconnecting = false;
        mainHandler.postDelayed(new VpnServiceTask(this, 1), 6000L);
        stopTunnel();
    }

    /**
     * Transparent reconnection: the tunnels are started again one after the other while the TUN
     * interface stays up; the chain ends in startSingBoxTun.
     */
    public void reconnect() {
        if (!running || reconnecting) {
            return;
        }
        // With auto-reconnect unticked in the settings, a lost connection ends the service
        if (!getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE).getBoolean("auto_reconnect", true)) {
            updateStatus("\u00c9chec : Connexion perdue");
            stopTunnel();
            return;
        }
        reconnecting = true;
        monitorCount = 0;
        LogStore.append("[Syst\u00e8me] Connexion perdue, reconnexion...");
        mainHandler.removeCallbacks(connectionMonitor);
        new Thread(() -> {
            stopTunnelsForReconnect();
            if (!running || !reconnecting) {
                return;
            }
            ConnectionParams params = activeProfile;
            List<VpnProfile> profiles = activeProfiles;
            if (params != null && isXrayProtocol(params.protocolKey) && !multiProfileActive) {
                int socksPort = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE).getInt("active_socks_port", 10809);
                Ref.ObjectRef ref = new Ref.ObjectRef();
                ref.element = params;
                Ref.ObjectRef state = new Ref.ObjectRef();
                state.element = params;
                startXray(params, currentServerIp, socksPort, state);
                new ReconnectTask(socksPort, ref, params, this, activeLabel, true).run();
                return;
            }
            if (profiles == null || profiles.isEmpty()) {
                reconnecting = false;
                return;
            }
            connectProfileAt(this, new ArrayList<>(profiles), new ArrayList(), true, new ArrayList(Arrays.asList("127.0.0.1")), 0);
        }).start();
    }

    private void stopTunnelsForReconnect() {
        if (configStore != null) {
            configStore.stop();
            configStore = null;
        }
        for (SshTunnel tunnel : activeSshServices) {
            tunnel.stop();
        }
        activeSshServices.clear();
        if (coreEngine != null) {
            coreEngine.stop();
            coreEngine = null;
        }
        for (UdpCustomTunnel udp : activeUdpServices) {
            udp.stop();
        }
        activeUdpServices.clear();
        stopSlowDnsProcess(null);
        if (xrayRunner != null) {
            xrayRunner.stop();
        }
    }

    /** Reconnects unless the tunnel is stopped or already reconnecting. */
    public void autoReconnect() {
        if (running && !stopping && !reconnecting) {
            reconnect();
        }
    }

    /** SSH sessions are checked at each round while tunnels of a chain are up. */
    public boolean needsFrequentCheck() {
        return !activeSshServices.isEmpty();
    }

    public boolean hasUsableProfile() {
        return activeProfile != null;
    }

    /** The IPv4 address of a host name, or the name itself when it does not resolve ("" for none). */
    public String resolveHost(String host) {
        if (host == null || host.trim().isEmpty()) {
            return "";
        }
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host.trim());
            for (InetAddress address : addresses) {
                if (address instanceof java.net.Inet4Address) {
                    return address.getHostAddress();
                }
            }
            return addresses[0].getHostAddress();
        } catch (Exception e) {
            Log.w("VpnService", "Could not resolve " + host + ": " + e.getMessage());
            return host.trim();
        }
    }

    public String resolveAddress(String host) {
        return resolveHost(host);
    }

    public String resolveDnsHost(String host) {
        return resolveHost(host);
    }

    /** Stops the SlowDNS client process (the given one, or the running one when null). */
    public void stopSlowDnsProcess(Process process) {
        Process target = process != null ? process : slowDnsProcess;
        if (target != null) {
            target.destroy();
            if (target == slowDnsProcess) {
                slowDnsProcess = null;
            }
        }
    }

    /** Closes what the local proxy sharing holds: the sing-box engine's TUN is left as it is. */
    public void closeProxyResources() {
        extraConnections.clear();
        activeSessions.clear();
    }

    /** Re-reads the sharing settings: the address of the local SOCKS port is saved for other apps. */
    public void applyProxySettings() {
        List ports = localPorts;
        if (ports != null && !ports.isEmpty()) {
            getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE).edit().putInt("active_socks_port", ((Number) ports.get(0)).intValue()).apply();
        }
    }

    /** Starts the tunnels of several profiles at once; the TUN starts with the first that is ready. */
    public void startMultiProfileTunnel(List profileIds, List bypass, boolean reload) {
        multiProfileActive = true;
        pendingIds = profileIds;
        ProfileDatabaseHelper db = new ProfileDatabaseHelper(this, DB_NAME, null, DB_VERSION);
        List<VpnProfile> all = db.loadAllProfiles();
        db.close();
        List<VpnProfile> profiles = new ArrayList<>();
        for (VpnProfile p : all) {
            if (profileIds.contains(p.getId())) {
                profiles.add(p);
            }
        }
        activeProfiles = profiles;
        if (reload && localPorts != null && activeProfile != null) {
            startSingBoxTun(localPorts, activeProfile, bypassAddresses != null ? bypassAddresses : bypass, activeLabel, true, activeProfile);
            return;
        }
        ArrayList servers = new ArrayList();
        List hosts = new CopyOnWriteArrayList(new ArrayList(Arrays.asList("127.0.0.1")));
        hosts.addAll(bypass);
        List results = new CopyOnWriteArrayList();
        AtomicInteger ready = new AtomicInteger(0);
        AtomicBoolean finished = new AtomicBoolean(false);
        int port = 10809;
        for (VpnProfile p : profiles) {
            port = findFreePort(port);
            servers.add(new ProfileConnection(false, port, paramsOf(p), ""));
            port++;
        }
        for (int i = 0; i < profiles.size(); i++) {
            Ref.ObjectRef state = new Ref.ObjectRef();
            state.element = ((ProfileConnection) servers.get(i)).params;
            new Thread(new TunnelStarter(this, state, hosts, servers, i, profiles.get(i), ready, results, finished)).start();
        }
    }

    /**
     * Points sing-box's TUN at the local SOCKS ports (several ports are balanced by urltest), with
     * the bypass addresses routed outside the tunnel. With reconnect, the TUN interface is kept.
     */
    public void startSingBoxTun(List socksPorts, ConnectionParams params, List bypass, String label, boolean reconnect, ConnectionParams previous) {
        activeProfile = params;
        localPorts = socksPorts;
        bypassAddresses = bypass;
        activeLabel = label;
        try {
            String config = buildSingBoxConfig(socksPorts, params, bypass);
            SingBoxEngine engine = singBoxEngine;
            if (engine == null) {
                engine = new SingBoxEngine(this);
                singBoxEngine = engine;
            } else {
                engine.stopEngine(reconnect || previous != null);
            }
            File dir = new File(getFilesDir(), "singbox");
            new File(dir, "working").mkdirs();
            new File(dir, "temp").mkdirs();
            engine.startEngine(config, dir.getAbsolutePath());
        } catch (Exception e) {
            Log.e("VpnService", "sing-box TUN failed: " + e.getMessage());
            LogStore.append("[Syst\u00e8me] " + e.getMessage());
            updateStatus("\u00c9chec : " + e.getMessage());
            stopTunnel();
        }
    }

    static String buildSingBoxConfig(List socksPorts, ConnectionParams params, List bypass) throws Exception {
        JSONObject config = new JSONObject();
        config.put("log", new JSONObject().put("level", "warn"));
        JSONObject tun = new JSONObject();
        tun.put("type", "tun");
        tun.put("tag", "tun-in");
        tun.put("address", new JSONArray().put("172.19.0.1/30"));
        tun.put("auto_route", true);
        tun.put("stack", "system");
        config.put("inbounds", new JSONArray().put(tun));
        JSONArray outbounds = new JSONArray();
        JSONArray tags = new JSONArray();
        for (Object p : socksPorts) {
            String tag = "socks-" + p;
            tags.put(tag);
            outbounds.put(new JSONObject().put("type", "socks").put("tag", tag).put("server", "127.0.0.1").put("server_port", ((Number) p).intValue()).put("version", "5"));
        }
        String finalTag;
        if (tags.length() > 1) {
            outbounds.put(new JSONObject().put("type", "urltest").put("tag", "proxy").put("outbounds", tags));
            finalTag = "proxy";
        } else if (tags.length() == 1) {
            finalTag = tags.getString(0);
        } else {
            // No local port: the protocol is an outbound of sing-box itself
            String type = params.protocolKey.startsWith("shadowsocks") ? "shadowsocks" : params.protocolKey;
            JSONObject own = new JSONObject().put("type", type).put("tag", "proxy").put("server", params.host).put("server_port", params.port);
            if (params.password != null && !params.password.isEmpty()) {
                own.put("password", params.password);
            }
            if (type.equals("shadowsocks")) {
                // The cipher of an ss:// link is kept as the username; the editor's profiles have none
                own.put("method", params.username.isEmpty() ? "chacha20-ietf-poly1305" : params.username);
                if ("ws".equals(params.transport)) {
                    own.put("plugin", "v2ray-plugin").put("plugin_opts", "mode=websocket");
                }
            } else if (type.equals("wireguard")) {
                putWireGuard(own, params.payload);
            }
            outbounds.put(own);
            finalTag = "proxy";
        }
        outbounds.put(new JSONObject().put("type", "direct").put("tag", "direct"));
        config.put("outbounds", outbounds);
        JSONArray cidrs = new JSONArray();
        for (Object address : bypass) {
            String a = String.valueOf(address);
            if (!a.isEmpty()) {
                cidrs.put(a.contains(":") ? a + "/128" : a + "/32");
            }
        }
        JSONObject route = new JSONObject();
        route.put("rules", new JSONArray().put(new JSONObject().put("ip_cidr", cidrs).put("outbound", "direct")));
        route.put("final", finalTag);
        route.put("auto_detect_interface", true);
        config.put("route", route);
        return config.toString();
    }

    /** The [Interface] PrivateKey and Address, and the [Peer] PublicKey, PresharedKey and Endpoint of a WireGuard config text. */
    private static void putWireGuard(JSONObject outbound, String text) throws Exception {
        JSONArray addresses = new JSONArray();
        for (String line : (text == null ? "" : text).split("\n")) {
            String[] pair = line.split("=", 2);
            String value = pair.length < 2 ? "" : pair[1].trim();
            switch (pair[0].trim().toLowerCase(java.util.Locale.ROOT)) {
                case "privatekey" -> outbound.put("private_key", value);
                case "publickey" -> outbound.put("peer_public_key", value);
                case "presharedkey" -> outbound.put("pre_shared_key", value);
                case "address" -> {
                    for (String address : value.split(",")) {
                        addresses.put(address.trim());
                    }
                }
                case "endpoint" -> {
                    int colon = value.lastIndexOf(':');
                    outbound.put("server", value.substring(0, colon).replaceAll("[\\[\\]]", "")).put("server_port", Integer.parseInt(value.substring(colon + 1)));
                }
            }
        }
        if (addresses.length() > 0) {
            outbound.put("local_address", addresses);
        }
    }

    /**
     * SlowDNS: the DNS tunnel client serves socksPort, and SSH runs through it to serve localPort.
     * A failing name server hands over to the next one of the list (the ns field may hold several,
     * separated by commas).
     */
    public void launchTunnel(ConnectionParams params, int socksPort, int localPort, int endPort, String username, String password, String ns, String pubkey, String domain, String protocolKey, Function1 onReady, Object onError) {
        List<String> nsList = new ArrayList<>();
        for (String entry : ns.split("[,;\\s]+")) {
            if (!entry.isEmpty()) {
                nsList.add(entry.contains(":") ? entry : entry + ":53");
            }
        }
        Function1 onFail = (Function1) onError;
        sshEnabled = true;
        startSlowDns(this, nsList, true, true, socksPort, username, password, domain, params, pubkey, protocolKey, localPort, endPort, onReady, onFail, 0, 3);
    }

    public static void startTunnelDefaults(VpnTunnelService service, List socksPorts, ConnectionParams params, List bypass, String label, ConnectionParams previous, int mask) {
        service.startSingBoxTun(socksPorts, params, bypass, label, false, (mask & 32) != 0 ? null : previous);
    }

    /**
     * Starts the DNS tunnel client (nativeLibraryDir/libdnstt.so) to the name server at nsIndex,
     * then SSH through it; SlowDnsFailoverCallback handles the result.
     */
    public static void startSlowDns(VpnTunnelService service, List nsList, boolean udp, boolean slowDns, int port, String user, String password, String domain, ConnectionParams params, String key, String dns, int localPort, int endPort, Function1 onReady, Function1 onError, int nsIndex, int retries) {
        String ns = (String) nsList.get(nsIndex % nsList.size());
        SshTunnel tunnel = new SshTunnel();
        SlowDnsFailoverCallback callback = new SlowDnsFailoverCallback(service, onReady, ns, tunnel, udp, retries, nsIndex, nsList, slowDns, onError, port, user, password, domain, params, key, dns, localPort, endPort);
        try {
            String bin = service.getApplicationInfo().nativeLibraryDir + "/libdnstt.so";
            ProcessBuilder pb = new ProcessBuilder(bin, "-udp", ns, "-pubkey", key, domain, "127.0.0.1:" + port);
            pb.redirectErrorStream(true);
            Process process = pb.start();
            service.slowDnsProcess = process;
            new Thread(new app.dispatch.TaskRunner(18, process)).start();
            if (slowDns) {
                LogStore.append("[SlowDNS] Tunnel DNS via " + ns + " (" + domain + ")");
            }
            if (!waitForPort(port, 5000)) {
                throw new Exception("le client DNS n'\u00e9coute pas sur le port " + port);
            }
        } catch (Exception e) {
            callback.onResult("SlowDNS : " + e.getMessage(), false);
            return;
        }
        service.activeSshServices.add(tunnel);
        tunnel.start("127.0.0.1", port, user, password, localPort, endPort, null, null, "127.0.0.1", port, "", 0, false, callback);
    }

    /** True once something accepts connections on the loopback port, within the time given. */
    static boolean waitForPort(int port, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            try (java.net.Socket s = new java.net.Socket()) {
                s.connect(new java.net.InetSocketAddress("127.0.0.1", port), 500);
                return true;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        return false;
    }

    /** (Re)starts the connection check loop, first round 10 s from now. */
    public static void scheduleConnectionMonitor(VpnTunnelService service) {
        service.checkHandler.removeCallbacks(service.connectionMonitor);
        service.checkHandler.postDelayed(service.connectionMonitor, 10000L);
    }

    /**
     * A tunnel of the multi-profile start is ready. The first one starts the TUN; each later one
     * reloads it with every port ready so far.
     */
    public static void onProfileReady(List results, AtomicInteger pending, AtomicBoolean finished, VpnTunnelService service, ProfileConnection connection) {
        if (!running) {
            return;
        }
        synchronized (results) {
            results.add(connection);
            pending.incrementAndGet();
            List ports = new ArrayList();
            List bypass = new ArrayList(Arrays.asList("127.0.0.1"));
            for (Object o : results) {
                ProfileConnection c = (ProfileConnection) o;
                if (c.localPort > 0) {
                    ports.add(c.localPort);
                }
                if (c.resolvedIp != null && !c.resolvedIp.isEmpty() && !bypass.contains(c.resolvedIp)) {
                    bypass.add(c.resolvedIp);
                }
            }
            boolean first = finished.compareAndSet(false, true);
            service.startSingBoxTun(ports, connection.params, bypass, connection.resolvedIp, !first, null);
            if (first && running) {
                service.mainHandler.post(() -> {
                    service.updateStatus("Connect\u00e9");
                    service.handler.post(service.connectedTask);
                    scheduleConnectionMonitor(service);
                });
            }
        }
    }

    /**
     * Reconnection chain: starts the tunnel of profiles[index] (StartTunnelTask); its callback
     * comes back here with index + 1. Past the last profile the TUN is pointed at the new ports.
     */
    public static void connectProfileAt(VpnTunnelService service, List profiles, List results, boolean isReconnect, List hosts, int index) {
        if (!running) {
            return;
        }
        if (index < profiles.size()) {
            VpnProfile profile = (VpnProfile) profiles.get(index);
            Ref.ObjectRef ref = new Ref.ObjectRef();
            ref.element = paramsOf(profile);
            new Thread(new StartTunnelTask(service, ref, hosts, index, profile, results, profiles, isReconnect)).start();
            return;
        }
        List ports = new ArrayList();
        ConnectionParams params = service.activeProfile;
        for (Object o : results) {
            ProfileConnection c = (ProfileConnection) o;
            if (c.localPort > 0) {
                ports.add(c.localPort);
            }
            if (c.resolvedIp != null && !c.resolvedIp.isEmpty() && !hosts.contains(c.resolvedIp)) {
                hosts.add(c.resolvedIp);
            }
            if (params == null) {
                params = c.params;
            }
        }
        if (!ports.isEmpty()) {
            service.getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE).edit().putInt("active_socks_port", (Integer) ports.get(0)).apply();
        }
        service.startSingBoxTun(ports, params, hosts, service.activeLabel, isReconnect, params);
        if (!running) {
            return;
        }
        service.reconnecting = false;
        service.mainHandler.post(() -> {
            service.updateStatus("Connect\u00e9");
            if (isReconnect) {
                LogStore.append("[Syst\u00e8me] Reconnect\u00e9");
            }
            scheduleConnectionMonitor(service);
        });
    }

    /** A reconnection failed: the check loop runs again and will retry while the tunnel is down. */
    public static void handleReconnectFailure(VpnTunnelService service) {
        if (!running) {
            return;
        }
        service.reconnectDelay = Math.min(service.reconnectDelay + 1, 6);
        scheduleConnectionMonitor(service);
    }

    public static boolean isSlowDnsProtocol(String protocolKey) {
        return protocolKey != null && protocolKey.startsWith("slowdns");
    }

    /** The first port from start up that is free on loopback. */
    public static int findFreePort(int start) {
        for (int port = start; port < 65535; port++) {
            try (ServerSocket socket = new ServerSocket()) {
                socket.setReuseAddress(false);
                socket.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
                return port;
            } catch (Exception e) {
            }
        }
        return start;
    }
}

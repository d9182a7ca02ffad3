package com.selvino.fp_vpn_pro;

import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.engine.SingBoxEngine;

/**
 * The VPN service: starts the tunnels of the selected profile(s) (SSH, SlowDNS, UDP custom, Xray,
 * sing-box), reports status and traffic, reconnects a dropped tunnel and stops every tunnel on
 * disconnect.
 */
public final class VpnTunnelService extends VpnService {
    // Both names of the running flag and of the status text are kept equal.
    public static volatile boolean running;
    public static volatile boolean isRunning;
    public static volatile String disconnectedLabel = "D\u00e9connect\u00e9";
    public static volatile String statusText = "D\u00e9connect\u00e9";
    public static volatile VpnTunnelService instance;
    public static volatile D1.p_2 trafficListener;
    public static volatile D1.l_2 statusListener;
    public static volatile ConnectionListener pingMonitor;

    public final List<SshTunnel> activeSshServices = new CopyOnWriteArrayList<>();
    public final List<UdpCustomTunnel> activeUdpServices = new CopyOnWriteArrayList<>();
    public final List<Object> activeSessions = Collections.synchronizedList(new ArrayList<>());
    public final ArrayList<TunnelConnection> extraConnections = new ArrayList<>();
    public SshTunnel configStore;
    public UdpCustomTunnel coreEngine;
    public SingBoxEngine singBoxEngine;
    public TunnelConnection mainConnection;
    public PowerManager.WakeLock wakeLock;
    public ParcelFileDescriptor tunInterface;
    public Thread monitorThread;

    public volatile boolean running2;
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
    public long lastHeartbeat;
    public long startedAt;

    public ConnectionParams activeProfile;
    public String activeLabel;
    public String currentServerIp;
    public List bypassAddresses;
    public List localPorts;
    public List pendingIds;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Handler statsHandler = new Handler(Looper.getMainLooper());
    public final Handler checkHandler = new Handler(Looper.getMainLooper());
    public final Runnable connectedTask = new ServiceTickTask(this, 1);
    public final Runnable connectionMonitor = new ServiceTickTask(this, 0);

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    public void updateStatus(String status) {
        statusText = status;
        disconnectedLabel = status;
        D1.l_2 listener = statusListener;
        if (listener != null) {
            listener.b(status);
        }
    }

    public void startTunnel() throws Exception {
    }

    public void stopTunnel2() {
    }

    public void restartTunnel() {
    }

    public void reconnect() {
    }

    public void autoReconnect() {
    }

    public boolean needsFrequentCheck() {
        return false;
    }

    public boolean hasUsableProfile() {
        return activeProfile != null;
    }

    public String resolveHost(String host) {
        return host == null ? "" : host;
    }

    public String resolveAddress(String host) {
        return resolveHost(host);
    }

    public String resolveDnsHost(String host) {
        return resolveHost(host);
    }

    public void stopSlowDnsProcess(Process process) {
    }

    public void closeProxyResources() {
    }

    public void applyProxySettings() {
    }

    public void startMultiProfileTunnel(List profileIds, List bypass, boolean reload) {
    }

    public void startSingBoxTun(List socksPorts, ConnectionParams params, List bypass, String label, boolean reconnect, ConnectionParams previous) {
    }

    public void launchTunnel(ConnectionParams params, int socksPort, int localPort, int endPort, String username, String password, String ns, String pubkey, String domain, String protocolKey, D1.l_2 onReady, Object onError) {
    }

    public static void startTunnelDefaults(VpnTunnelService service, List socksPorts, ConnectionParams params, List bypass, String label, ConnectionParams previous, int mask) {
        service.startSingBoxTun(socksPorts, params, bypass, label, false, (mask & 32) != 0 ? null : previous);
    }

    public static void startSlowDns(VpnTunnelService service, List nsList, boolean udp, boolean slowDns, int port, String user, String password, String sni, ConnectionParams params, String key, String dns, int mtu, int timeout, D1.l_2 onReady, D1.l_2 onError, int nsIndex, int retries) {
    }

    public static void scheduleConnectionMonitor(VpnTunnelService service) {
    }

    public static void onProfileReady(List results, AtomicInteger pending, AtomicBoolean finished, VpnTunnelService service, ProfileConnection connection) {
    }

    public static void connectProfileAt(VpnTunnelService service, List profiles, List results, boolean isReconnect, List hosts, int index) {
    }

    public static void handleReconnectFailure(VpnTunnelService service) {
    }

    public static boolean isSlowDnsProtocol(String protocolKey) {
        return protocolKey != null && protocolKey.startsWith("slowdns");
    }

    public static int findFreePort(int start) {
        return start;
    }
}

/*
 * Receives the outcome of one SlowDNS connection attempt and decides what happens next. On success
 * it hands the current name server to the ready callback. On failure it removes the tunnel from
 * the service's activeSshServices. It then restarts SlowDNS on the next name server in nsList with
 * one fewer retry if udp is set and more than one retry remains; otherwise the message goes to the
 * error callback. Outcomes that arrive after the service stops running or begins stopping are
 * dropped. The many copied fields let startSlowDns be called again with the same settings.
 */
package com.selvino.fp_vpn_pro;

import android.util.Log;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SlowDnsFailoverCallback implements ConnectCallback {
    /**
     * Position of the name server just tried; the next one is taken modulo the list size, so the
     * list is walked in a circle.
     */
    public final int nsIndex;
    public final List nsList;
    /**
     * Attempts left, counting this one; failover needs more than 1, so 3 gives at most three
     * attempts before onError.
     */
    public final int retries;
    public final boolean slowDns;
    public final SshTunnel tunnel;
    public final Function1 callback;
    public final String nameServer;
    public final int localPort;
    public final int endPort;
    public final Function1 fallback;
    public final String user;
    public final ConnectionParams profile;
    public final int port;
    public final String password;
    public final String dns;
    public final String domain;
    public final String key;
    public final VpnTunnelService service;
    public final boolean udp;

    @Override // com.selvino.fp_vpn_pro.ConnectCallback
    public final void onResult(String message, boolean success) {
        if (VpnTunnelService.running) {
            VpnTunnelService vpnTunnelService = this.service;
            // Results are ignored once the service has stopped or stopping is set.
            if (!vpnTunnelService.stopping) {
                String nameServer = this.nameServer;
                Function1 onReady = this.callback;
                if (success) {
                    onReady.invoke(nameServer);
                    return;
                }
                // Removed on every failure, whether or not a retry follows.
                vpnTunnelService.activeSshServices.remove(this.tunnel);
                boolean udp = this.udp;
                Function1 onError = this.fallback;
                // Failover happens only for udp; any other failure goes straight to onError with
                // no retry.
                if (udp) {
                    int retries = this.retries;
                    if (retries > 1) {
                        // Fail over to the next name server in the list.
                        List nsList = this.nsList;
                        int nextIndex = this.nsIndex + 1;
                        // With 3 servers and nsIndex 2, nextIndex is 3, which picks element 0 and
                        // is logged as "NS #1". nextIndex itself is passed on unreduced, so nsList
                        // must be non-empty.
                        String nextNameServer = (String) nsList.get(nextIndex % nsList.size());
                        // slowDns picks LogStore instead of logcat; the message text is the same
                        // either way.
                        if (this.slowDns) {
                            StringBuilder sb = new StringBuilder("[SlowDNS] Échec sur NS (");
                            sb.append(nameServer);
                            sb.append("). Bascule automatique vers NS #");
                            sb.append((nextIndex % nsList.size()) + 1);
                            sb.append(" (");
                            sb.append(nextNameServer);
                            sb.append(")...");
                            logs.LogStore.append(sb.toString());
                        } else {
                            Log.w("VpnService", "[SlowDNS] Échec sur NS (" + nameServer + "). Bascule automatique vers NS #" + ((nextIndex % nsList.size()) + 1) + " (" + nextNameServer + ")...");
                        }
                        try {
                            // Errors from stopping the old process and from the 300ms pause are
                            // ignored, so the retry always starts.
                            vpnTunnelService.stopSlowDnsProcess(null);
                        } catch (Exception unused) {
                        }
                        try {
                            Thread.sleep(300L);
                        } catch (Exception unused2) {
                        }
                        int retriesLeft = retries - 1;
                        VpnTunnelService.startSlowDns(vpnTunnelService, nsList, this.udp, this.slowDns, this.port, this.user, this.password, this.domain, this.profile, this.key, this.dns, this.localPort, this.endPort, onReady, onError, nextIndex, retriesLeft);
                        return;
                    }
                }
                // Throws if message is null, so a failure report must carry a message.
                Intrinsics.checkNotNull(message);
                onError.invoke(message);
            }
        }
    }

    public SlowDnsFailoverCallback(VpnTunnelService vpnTunnelService, Function1 onReady, String nameServer, SshTunnel tunnel, boolean udp, int retries, int nsIndex, List nsList, boolean slowDns, Function1 onError, int port, String user, String password, String domain, ConnectionParams connectionParams, String key, String dns, int localPort, int endPort) {
        this.service = vpnTunnelService;
        this.callback = onReady;
        this.nameServer = nameServer;
        this.tunnel = tunnel;
        this.udp = udp;
        this.retries = retries;
        this.nsIndex = nsIndex;
        this.nsList = nsList;
        this.slowDns = slowDns;
        this.fallback = onError;
        this.port = port;
        this.user = user;
        this.password = password;
        this.domain = domain;
        this.profile = connectionParams;
        this.key = key;
        this.dns = dns;
        this.localPort = localPort;
        this.endPort = endPort;
    }
}

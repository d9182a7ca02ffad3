/*
 * Starts one server connection of a profile and routes it by protocol key: SSH through SshTunnel,
 * SlowDNS through the service's launchTunnel, udp_custom through UdpCustomTunnel, and anything
 * else straight to VpnTunnelService.onProfileReady. Nothing happens unless the service is running.
 * Connection details come from the ConnectionParams in the shared ObjectRef, read at run time, and
 * local ports come from the server entry at serverIndex. The callbacks share pendingCount, results
 * and cancelled with the service to gather outcomes across servers, and resolved hosts go into the
 * shared hosts list.
 */
package com.selvino.fp_vpn_pro;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class TunnelStarter implements Runnable {
    public final VpnTunnelService service;
    public final Ref.ObjectRef state;
    public final List hosts;
    public final ArrayList servers;
    public final int serverIndex;
    public final VpnProfile profile;
    public final AtomicInteger pendingCount;
    public final List results;
    public final AtomicBoolean cancelled;

    public TunnelStarter(VpnTunnelService service, Ref.ObjectRef stateHolder, List hosts, ArrayList servers, int serverIndex, VpnProfile profile, AtomicInteger pendingCount, List results, AtomicBoolean cancelled) {
        this.service = service;
        this.state = stateHolder;
        this.hosts = hosts;
        this.servers = servers;
        this.serverIndex = serverIndex;
        this.profile = profile;
        this.pendingCount = pendingCount;
        this.results = results;
        this.cancelled = cancelled;
    }

    @Override
    public final void run() {
        boolean isUdp;
        if (VpnTunnelService.running) {
            String host = ((ConnectionParams) this.state.element).host;
            String resolvedHost = this.service.resolveHost(host);

            // Empty resolutions are skipped, and a host already in the list is not added again.
            if (resolvedHost.length() > 0 && !this.hosts.contains(resolvedHost)) {
                this.hosts.add(resolvedHost);
            }

            String protocolKey = ((ConnectionParams) this.state.element).protocolKey;
            int serverPort = ((ConnectionParams) this.state.element).port;
            String serverUsername = ((ConnectionParams) this.state.element).username;
            String serverPassword = ((ConnectionParams) this.state.element).password;

            ArrayList servers = this.servers;
            int serverIndex = this.serverIndex;

            int localPort = ((ProfileConnection) servers.get(serverIndex)).localPort;
            // The search for a free end port starts 2000 above the server's local port, e.g.
            // localPort 1080 starts it at 3080.
            int endPort = VpnTunnelService.findFreePort(localPort + 2000);
            // A key that starts with ssh but counts as SlowDNS goes to the SlowDNS branch instead.
            boolean isSshProtocol = StringsKt.startsWith(protocolKey, "ssh", false) && !VpnTunnelService.isSlowDnsProtocol(protocolKey);
            boolean isSlowDnsProtocol = VpnTunnelService.isSlowDnsProtocol(protocolKey);

            isUdp =  protocolKey.equals("udp_custom");
            if (isSshProtocol) {
                String proxyHost = "";
                int proxyPort = 0;

                String proxy = ((ConnectionParams) this.state.element).proxy;
                if (proxy != null && !StringsKt.isBlank(proxy)) {
                    String proxyValue = ((ConnectionParams) this.state.element).proxy;
                    List parts = StringsKt.split(proxyValue, new String[]{":"}, false, 0);
                    if (parts.size() >= 2) {
                        proxyHost = this.service.resolveHost(((String) parts.get(0)));
                        Integer proxyPortValue = StringsKt.toIntOrNull(((String) parts.get(1)));
                        proxyPort = proxyPortValue != null ? proxyPortValue : 8080;
                    } else if (parts.size() == 1) {
                        proxyHost = this.service.resolveHost(((String) parts.get(0)));
                        proxyPort = 8080;
                    }
                }
                SshTunnel sshTunnel = new SshTunnel();
                // The tunnel is added to the service's list before start, so the service can reach
                // it while it connects.
                this.service.activeSshServices.add(sshTunnel);
                ConnectionParams sshParams = (ConnectionParams) this.state.element;
                sshTunnel.start(resolvedHost, serverPort, serverUsername, serverPassword, localPort, endPort, sshParams.payload, sshParams.sni, sshParams.host, serverPort, proxyHost, proxyPort, sshParams.useTls, new TunnelCallback(localPort, this.state, resolvedHost, this.service, this.pendingCount, this.profile, this.results, this.cancelled, 0));
            } else if (isSlowDnsProtocol) {
                // Each server index gets its own port, e.g. index 2 gives 10922.
                int slowDnsLocalPort = (serverIndex) + 10920;
                String ns = ((ConnectionParams) this.state.element).ns;
                if (ns == null || StringsKt.isBlank(ns)) ns = "1.1.1.1:53";
                ConnectionParams connectionParams = (ConnectionParams) this.state.element;
                String domain = connectionParams.host == null ? "" : connectionParams.host;
                ConnectionParams params = (ConnectionParams) this.state.element;
                String pubkey = params.pubkey != null ? params.pubkey : "";
                service.launchTunnel((ConnectionParams) this.state.element, slowDnsLocalPort, localPort, endPort, serverUsername, serverPassword, ns, pubkey, domain, protocolKey, new DnsResolveCallback(ns, this.service, this.hosts, localPort, this.state, resolvedHost, this.results, this.pendingCount, this.cancelled), new LoginCallback(this.service, this.pendingCount, this.profile));
            } else if (isUdp) {
                // The udpgw port counts down per index, e.g. index 2 gives 10805.
                int udpGwPort = 10807 - serverIndex;
                String portText;
                // The path is used as the port text only for a udp_custom profile with a non-blank
                // path. Otherwise the numeric port is used, or 5500 when none is set, e.g. a blank
                // path and port 7300 give "7300".
                if (!Intrinsics.areEqual(this.profile.getProtocolKey(), "udp_custom") ||
                        this.profile.getPath() == null ||
                        StringsKt.isBlank(this.profile.getPath())) {
                    Integer portInt = this.profile.getPort();
                    if (portInt != null) {
                        portText = String.valueOf(portInt.intValue());
                        if (portText == null) portText = "5500";
                    } else {
                        portText = "5500";
                    }
                } else {
                    portText = this.profile.getPath();
                }
                UdpCustomTunnel udpCustomTunnel = new UdpCustomTunnel();
                // Added to the service's list before start, so the service can reach it while it
                // connects.
                this.service.activeUdpServices.add(udpCustomTunnel);
                VpnTunnelService service = this.service;
                String udpHost = resolvedHost;
                String udpPort = portText;
                int finalUdpGwPort = udpGwPort;
                String finalUdpUser = serverUsername;
                String finalUdpPass = serverPassword;
                String sni = ((ConnectionParams) this.state.element).sni;
                // A null SNI is passed as an empty string.
                String sniHost = sni != null ? sni : "";
                udpCustomTunnel.start(service, udpHost, udpPort, finalUdpGwPort, finalUdpUser, finalUdpPass, sniHost, new UdpMessageCallback(this.service, udpGwPort, serverUsername, serverPassword, localPort, endPort, this.pendingCount, this.profile, this.state, resolvedHost, this.results, this.cancelled));
            } else {
                // Other protocols open no tunnel here, so a ProfileConnection built with true and
                // -1 is reported at once through the shared counters and results.
                VpnTunnelService.onProfileReady(this.results, this.pendingCount, this.cancelled, this.service, new ProfileConnection(true, -1, (ConnectionParams) this.state.element, resolvedHost));
            }
        }
    }
}

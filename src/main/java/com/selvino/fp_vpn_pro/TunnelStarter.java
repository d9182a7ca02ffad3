package com.selvino.fp_vpn_pro;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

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

    public TunnelStarter(VpnTunnelService vpnTunnelService, Ref.ObjectRef stateHolder, List list, ArrayList arrayList, int serverIndex, VpnProfile vpnProfile, AtomicInteger atomicInteger, List list2, AtomicBoolean atomicBoolean) {
        this.service = vpnTunnelService;
        this.state = stateHolder;
        this.hosts = list;
        this.servers = arrayList;
        this.serverIndex = serverIndex;
        this.profile = vpnProfile;
        this.pendingCount = atomicInteger;
        this.results = list2;
        this.cancelled = atomicBoolean;
    }

    @Override
    public final void run() {
        boolean equals;
        if (VpnTunnelService.running) {
            String resolvedHost = ((ConnectionParams) this.state.element).host;
            String resolveHost = this.service.resolveHost(resolvedHost);

            if (resolveHost.length() > 0 && !this.hosts.contains(resolveHost)) {
                this.hosts.add(resolveHost);
            }

            String protocolKey = ((ConnectionParams) this.state.element).protocolKey;
            int serverPort = ((ConnectionParams) this.state.element).port;
            String serverUsername = ((ConnectionParams) this.state.element).username;
            String serverPassword = ((ConnectionParams) this.state.element).password;

            ArrayList servers = this.servers;
            int serverIndex = this.serverIndex;

            int localPort = ((ProfileConnection) servers.get(serverIndex)).localPort;
            int endPoint = VpnTunnelService.findFreePort(localPort + 2000);
            boolean isSshProtocol = StringsKt.startsWith(protocolKey, "ssh", false) && !VpnTunnelService.isSlowDnsProtocol(protocolKey);
            boolean isSlowDnsProtocol = VpnTunnelService.isSlowDnsProtocol(protocolKey);

            equals =  protocolKey.equals("udp_custom");
            if (isSshProtocol) {
                String proxyHost = "";
                int proxyPort = 0;

                String proxy = ((ConnectionParams) this.state.element).proxy;
                if (proxy != null && !StringsKt.isBlank(proxy)) {
                    String proxyValue = ((ConnectionParams) this.state.element).proxy;
                    List parts = StringsKt.split(proxyValue, new String[]{":"}, false, 0);
                    if (parts.size() >= 2) {
                        proxyHost = this.service.resolveHost(((String) parts.get(0)));
                        Integer proxyPortStr = StringsKt.toIntOrNull(((String) parts.get(1)));
                        proxyPort = proxyPortStr != null ? proxyPortStr : 8080;
                    } else if (parts.size() == 1) {
                        proxyHost = this.service.resolveHost(((String) parts.get(0)));
                        proxyPort = 8080;
                    }
                }
                SshTunnel sshTunnel = new SshTunnel();
                this.service.activeSshServices.add(sshTunnel);
                ConnectionParams sshParams = (ConnectionParams) this.state.element;
                sshTunnel.start(resolveHost, serverPort, serverUsername, serverPassword, localPort, endPoint, sshParams.payload, sshParams.sni, sshParams.host, serverPort, proxyHost, proxyPort, sshParams.useTls, new TunnelCallback(localPort, this.state, resolveHost, this.service, this.pendingCount, this.profile, this.results, this.cancelled, 0));
            } else if (isSlowDnsProtocol) {
                int slowDnsLocalPort = (serverIndex) + 10920;
                String ns = ((ConnectionParams) this.state.element).ns;
                if (ns == null || StringsKt.isBlank(ns)) ns = "1.1.1.1:53";
                ConnectionParams connectionParams = (ConnectionParams) this.state.element;
                String domain = connectionParams.host == null ? "" : connectionParams.host;
                ConnectionParams cp2 = (ConnectionParams) this.state.element;
                String pubkey = cp2.pubkey != null ? cp2.pubkey : "";
                service.launchTunnel((ConnectionParams) this.state.element, slowDnsLocalPort, localPort, endPoint, serverUsername, serverPassword, ns, pubkey, domain, protocolKey, new DnsResolveCallback(ns, this.service, this.hosts, localPort, this.state, resolveHost, this.results, this.pendingCount, this.cancelled), new LoginCallback(this.service, this.pendingCount, this.profile));
            } else if (equals) {
                int udpGwPort = 10807 - serverIndex;
                String portText;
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
                this.service.activeUdpServices.add(udpCustomTunnel);
                VpnTunnelService vpnTunnelService = this.service;
                String udpHost = resolveHost;
                String udpPort = portText;
                int finalUdpGwPort = udpGwPort;
                String finalUdpUser = serverUsername;
                String finalUdpPass = serverPassword;
                String sni = ((ConnectionParams) this.state.element).sni;
                String sniHost = sni != null ? sni : "";
                udpCustomTunnel.start(vpnTunnelService, udpHost, udpPort, finalUdpGwPort, finalUdpUser, finalUdpPass, sniHost, new UdpMessageCallback(this.service, udpGwPort, serverUsername, serverPassword, localPort, endPoint, this.pendingCount, this.profile, this.state, resolveHost, this.results, this.cancelled));
            } else {
                VpnTunnelService.onProfileReady(this.results, this.pendingCount, this.cancelled, this.service, new ProfileConnection(true, -1, (ConnectionParams) this.state.element, resolveHost));
            }
        }
    }
}

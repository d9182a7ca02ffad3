/*
 * Starts the tunnel for one profile at position index in a chain of profiles. It picks an SSH
 * tunnel, a SlowDNS launch, a custom UDP tunnel or no local tunnel by the protocolKey of the
 * shared ConnectionParams. The resolved server address is added once to the shared hosts list, and
 * two free local ports are picked for each profile. Each tunnel branch passes a callback that
 * carries results, profiles, hosts and index, so the chain can go on once that tunnel reports
 * back. The last branch records a result at once and moves on to index + 1.
 */
package com.selvino.fp_vpn_pro;

import java.util.List;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/** Starts the tunnel for one profile through SSH, SlowDNS, UDP or the direct path, depending on its protocol. */
public final class StartTunnelTask implements Runnable {
    public final VpnTunnelService service;
    /**
     * Holder whose element is the ConnectionParams for this profile; it must be set before run,
     * and each branch reads the params from it again.
     */
    public final Ref.ObjectRef tunnelState;
    /**
     * Shared list of resolved server addresses; run adds to it without duplicates.
     */
    public final List hosts;
    public final int index;
    public final VpnProfile profile;
    /**
     * Shared list of ProfileConnection results, filled in profile order as the chain moves on.
     */
    public final List results;
    public final List profiles;
    public final boolean isReconnect;


    public StartTunnelTask(VpnTunnelService vpnService, Ref.ObjectRef paramsRef, List hosts, int index, VpnProfile profile, List results, List profiles, boolean isReconnect) {
this.service = vpnService;
        this.tunnelState = paramsRef;
        this.hosts = hosts;
        this.index = index;
        this.profile = profile;
        this.results = results;
        this.profiles = profiles;
        this.isReconnect = isReconnect;
    }


    @Override
    public final void run() {
Ref.ObjectRef paramsRef = this.tunnelState;
String host = ((ConnectionParams) paramsRef.element).host;
String resolvedHost = this.service.resolveAddress(host);
// An empty resolved address is not recorded and a duplicate is not added twice, so hosts holds
// each non-empty address once.
if (resolvedHost.length() > 0) {
    List hosts = this.hosts;
    if (!hosts.contains(resolvedHost)) {
        hosts.add(resolvedHost);
    }
}
ConnectionParams params = (ConnectionParams) paramsRef.element;
String protocolKey = params.protocolKey;
int serverPort = params.port;
String username = params.username;
String password = params.password;
int index = this.index;
// Ports come from the profile index so each profile asks from a different start: for index 0,
// findFreePort is asked for 10809, and endPort for the port it returned plus 2000, e.g. 12809.
int localPort = VpnTunnelService.findFreePort(index + 10809);
int endPort = VpnTunnelService.findFreePort(localPort + 2000);
String path;
if (Intrinsics.areEqual(this.profile.getProtocolKey(), "udp_custom") && (path = this.profile.getPath()) != null && !StringsKt.isBlank(path)) {
    Intrinsics.checkNotNull(this.profile.getPath());
} else {
    Integer profilePort = this.profile.getPort();
    if (profilePort != null) {
        String.valueOf(profilePort.intValue());
    }
}
// A key that starts with ssh but counts as SlowDNS takes the SlowDNS branch, since the SSH test
// excludes it.
boolean isSsh = StringsKt.startsWith(protocolKey, "ssh", false) && !VpnTunnelService.isSlowDnsProtocol(protocolKey);
boolean isSlowDns = VpnTunnelService.isSlowDnsProtocol(protocolKey);
boolean isUdp = protocolKey.equals("udp_custom");
if (isSsh) {
    String proxyStr = ((ConnectionParams) paramsRef.element).proxy;
    String proxyHost = "";
    int proxyPort = 0;
    // The proxy is split on colons: host:port uses both parts, and a bare host or a non-numeric
    // port gets port 8080; with no proxy the host stays empty and the port 0.
    if (proxyStr != null && !StringsKt.isBlank(proxyStr)) {
        String proxyValue = ((ConnectionParams) paramsRef.element).proxy;
        Intrinsics.checkNotNull(proxyValue);
        List parts = StringsKt.split(proxyValue, new String[]{":"}, false, 0);
        if (parts.size() >= 2) {
            VpnTunnelService vpnService = this.service;
            String part0 = (String) parts.get(0);
            proxyHost = vpnService.resolveAddress(part0);
            Integer pPort = StringsKt.toIntOrNull((String) parts.get(1));
            proxyPort = pPort != null ? pPort.intValue() : 8080;
        } else if (parts.size() == 1) {
            proxyHost = this.service.resolveAddress((String) parts.get(0));
            proxyPort = 8080;
        }
    }
    SshTunnel sshSvc = new SshTunnel(); // SshService is SshTunnel
    // The tunnel is registered in activeSshServices before start is called, so the service tracks
    // it from the outset.
    this.service.activeSshServices.add(sshSvc);
    ConnectionParams sshParams = (ConnectionParams) paramsRef.element;
    TunnelReconnectCallback reconnectCb = new TunnelReconnectCallback(this.results, localPort, paramsRef, resolvedHost, index, this.profile, this.service, this.profiles, this.isReconnect, this.hosts);
    sshSvc.start(resolvedHost, serverPort, username, password, localPort, endPort, sshParams.payload, sshParams.sni, sshParams.host, serverPort, proxyHost, proxyPort, sshParams.useTls, reconnectCb);
} else if (isSlowDns) {
    // SOCKS ports count down from 10808 by index, so profile 0 uses 10808 and profile 1 uses
    // 10807.
    int socksPort = 10808 - index;
    String ns = ((ConnectionParams) paramsRef.element).ns;
    if (ns == null || StringsKt.isBlank(ns)) {
        ns = "8.8.8.8:53";
    }
    ConnectionParams slowParams = (ConnectionParams) paramsRef.element;
    String slowHost = slowParams.host;
    if (slowHost == null) {
        slowHost = "";
    }
    String pubkey = slowParams.pubkey;
    TunnelReconnectCallback reconnectCb = new TunnelReconnectCallback(ns, this.service, this.hosts, this.results, localPort, paramsRef, resolvedHost, index, this.profiles, this.isReconnect);
    this.service.launchTunnel(slowParams, socksPort, localPort, endPort, username, password, ns, pubkey == null ? "" : pubkey, slowHost, protocolKey, reconnectCb, new CredentialFieldsUpdater(this.profile, this.service));
} else if (isUdp) {
    // UDP ports count down from 10807 by index, e.g. 10807 for profile 0 and 10806 for profile 1.
    int udpPort = 10807 - index;
    String portRange;
    String customPath;
    // For a udp_custom profile, a non-blank path is used as the port range text; otherwise the
    // profile port is used as text, or 5500 when it has none.
    if (Intrinsics.areEqual(this.profile.getProtocolKey(), "udp_custom") && (customPath = this.profile.getPath()) != null && !StringsKt.isBlank(customPath)) {
        portRange = this.profile.getPath();
        Intrinsics.checkNotNull(portRange);
    } else {
        Integer profilePort = this.profile.getPort();
        portRange = profilePort != null ? String.valueOf(profilePort.intValue()) : "5500";
    }
    UdpCustomTunnel udpSvc = new UdpCustomTunnel(); // UdpService is UdpCustomTunnel
    this.service.activeUdpServices.add(udpSvc);
    String sni = ((ConnectionParams) paramsRef.element).sni;
    UdpReconnectCallback reconnectCb = new UdpReconnectCallback(this.service, udpPort, username, password, localPort, endPort, this.profile, this.results, paramsRef, resolvedHost, index, this.profiles, this.isReconnect, this.hosts);
    // A null SNI is passed as an empty string.
    udpSvc.start(this.service, resolvedHost, portRange, udpPort, username, password, sni == null ? "" : sni, reconnectCb);
} else {
    // Other protocols need no local tunnel: a result with true and -1 is recorded at once, and
    // connectProfileAt goes on with index + 1.
    this.results.add(new ProfileConnection(true, -1, (ConnectionParams) paramsRef.element, resolvedHost));
    VpnTunnelService.connectProfileAt(this.service, this.profiles, this.results, this.isReconnect, this.hosts, index + 1);
}
}
}

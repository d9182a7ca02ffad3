package com.selvino.fp_vpn_pro;

import java.util.List;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/** Starts the tunnel for one profile through SSH, SlowDNS, UDP or the direct path, depending on its protocol. */
public final class StartTunnelTask implements Runnable {
    public final VpnTunnelService service;
    public final Ref.ObjectRef tunnelState;
    public final List list;
    public final int port;
    public final VpnProfile profile;
    public final List listA;
    public final List listB;
    public final boolean flag;


    public StartTunnelTask(VpnTunnelService vpnService, Ref.ObjectRef refIndex, List list, int targetPort, VpnProfile profile, List profiles, List bypassAddresses, boolean isReconnect) {
this.service = vpnService;
        this.tunnelState = refIndex;
        this.list = list;
        this.port = targetPort;
        this.profile = profile;
        this.listA = profiles;
        this.listB = bypassAddresses;
        this.flag = isReconnect;
    }


    @Override
    public final void run() {
boolean z = VpnTunnelService.running;
Ref.ObjectRef refIndex = this.tunnelState;
String host = ((ConnectionParams) refIndex.element).host;
String resolvedHost = this.service.resolveAddress(host);
// An empty result is skipped, and a duplicate is not added again, so this step adds at most one
// new entry.
if (resolvedHost.length() > 0) {
    List list = this.list;
    if (!list.contains(resolvedHost)) {
        list.add(resolvedHost);
    }
}
ConnectionParams params = (ConnectionParams) refIndex.element;
String protocolKey = params.protocolKey;
int serverPort = params.port;
String username = params.username;
String password = params.password;
int index = this.port;
// Worked example: at index 0 the first free-port search starts at 10809. If it returns 10809, the
// second search starts at 12809.
int findFreePort = VpnTunnelService.findFreePort(index + 10809);
int findFreePort2 = VpnTunnelService.findFreePort(findFreePort + 2000);
String path;
if (Intrinsics.areEqual(this.profile.getProtocolKey(), "udp_custom") && (path = this.profile.getPath()) != null && !StringsKt.isBlank(path)) {
    Intrinsics.checkNotNull(this.profile.getPath());
} else {
    Integer profilePort = this.profile.getPort();
    if (profilePort != null) {
        String.valueOf(profilePort.intValue());
    }
}
// A key that matches both the ssh test and isSlowDnsProtocol is handled as SlowDNS.
boolean isSsh = StringsKt.startsWith(protocolKey, "ssh", false) && !VpnTunnelService.isSlowDnsProtocol(protocolKey);
boolean isSlowDns = VpnTunnelService.isSlowDnsProtocol(protocolKey);
boolean isUdp = protocolKey.equals("udp_custom");
if (isSsh) {
    String proxyStr = ((ConnectionParams) refIndex.element).proxy;
    String proxyHost = "";
    int proxyPort = 0;
    // Proxy is host:port. A null port result gives 8080, parts after the second are ignored, and a
    // null or blank proxy leaves host empty and port 0.
    if (proxyStr != null && !StringsKt.isBlank(proxyStr)) {
        String proxyValue = ((ConnectionParams) refIndex.element).proxy;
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
    this.service.activeSshServices.add(sshSvc);
    ConnectionParams sshParams = (ConnectionParams) refIndex.element;
    TunnelReconnectCallback reconnectCb = new TunnelReconnectCallback(this.listA, findFreePort, refIndex, resolvedHost, index, this.profile, this.service, this.listB, this.flag, this.list);
    sshSvc.start(resolvedHost, serverPort, username, password, findFreePort, findFreePort2, sshParams.payload, sshParams.sni, sshParams.host, serverPort, proxyHost, proxyPort, sshParams.useTls, reconnectCb);
} else if (isSlowDns) {
    // Worked example: index 0 gives SOCKS port 10808, and index 1 gives 10807.
    int socksPort = 10808 - index;
    String ns = ((ConnectionParams) refIndex.element).ns;
    if (ns == null || StringsKt.isBlank(ns)) {
        // A null or blank ns falls back to Google public DNS on port 53.
        ns = "8.8.8.8:53";
    }
    ConnectionParams slowParams = (ConnectionParams) refIndex.element;
    String slowHost = slowParams.host;
    if (slowHost == null) {
        slowHost = "";
    }
    String pubkey2 = slowParams.pubkey;
    TunnelReconnectCallback reconnectCb = new TunnelReconnectCallback(ns, this.service, this.list, this.listA, findFreePort, refIndex, resolvedHost, index, this.listB, this.flag);
    this.service.launchTunnel(slowParams, socksPort, findFreePort, findFreePort2, username, password, ns, pubkey2 == null ? "" : pubkey2, slowHost, protocolKey, reconnectCb, new CredentialFieldsUpdater(this.profile, this.service));
} else if (isUdp) {
    int udpPort = 10807 - index;
    String path2;
    String customPath;
    // A non-blank udp_custom path takes precedence over the profile port. With neither, 5500 is
    // used.
    if (Intrinsics.areEqual(this.profile.getProtocolKey(), "udp_custom") && (customPath = this.profile.getPath()) != null && !StringsKt.isBlank(customPath)) {
        path2 = this.profile.getPath();
        Intrinsics.checkNotNull(path2);
    } else {
        Integer profilePort = this.profile.getPort();
        path2 = profilePort != null ? String.valueOf(profilePort.intValue()) : "5500";
    }
    UdpCustomTunnel udpSvc = new UdpCustomTunnel(); // UdpService is UdpCustomTunnel
    this.service.activeUdpServices.add(udpSvc);
    String sni = ((ConnectionParams) refIndex.element).sni;
    UdpReconnectCallback reconnectCb = new UdpReconnectCallback(this.service, udpPort, username, password, findFreePort, findFreePort2, this.profile, this.listA, refIndex, resolvedHost, index, this.listB, this.flag, this.list);
    udpSvc.start(this.service, resolvedHost, path2, udpPort, username, password, sni == null ? "" : sni, reconnectCb);
} else {
    // Other protocols start no helper service. A direct entry is recorded, and the chain moves on
    // to index + 1.
    this.listA.add(new ProfileConnection(true, -1, (ConnectionParams) refIndex.element, resolvedHost));
    VpnTunnelService.connectProfileAt(this.service, this.listB, this.listA, this.flag, this.list, index + 1);
}
}
}

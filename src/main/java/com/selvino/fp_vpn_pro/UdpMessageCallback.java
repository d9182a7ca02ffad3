package com.selvino.fp_vpn_pro;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class UdpMessageCallback implements Function2 {
    public final int udpGwPort;
    public final int endPort;
    public final List candidates;
    public final AtomicBoolean finished;
    public final String username;
    public final int localPort;
    public final AtomicInteger pending;
    public final String password;
    public final VpnProfile profile;
    public final Ref.ObjectRef holder;
    public final String serverAddress;
    public final VpnTunnelService service;

    @Override // Function2
    public final Object invoke(Object valid, Object udpMsg) {
        boolean bool = (Boolean) valid;
        String udpMsgstr = (String) udpMsg;

        Intrinsics.checkNotNullParameter(udpMsgstr, "udpMsg");
        if (VpnTunnelService.running) {
            VpnTunnelService vpnTunnelService = this.service;
            AtomicInteger atomicInteger = this.pending;
            VpnProfile vpnProfile = this.profile;
            if (!bool) {
                // While connected, a failure restarts the tunnel. If a restart is already under
                // way, failure is reported only when no other attempt is pending.
                if (Intrinsics.areEqual(VpnTunnelService.disconnectedLabel, "Connecté")) {
                    boolean vall2 = vpnTunnelService.reconnecting;
                    if (!vall2) {
                        vpnTunnelService.restartTunnel();
                    } else if (atomicInteger.get() == 0) {
                        StringBuilder sb = new StringBuilder("Échec UDP (");
                        sb.append(vpnProfile.getName());
                        StringBuilder error = sb.append("): ");
                        vpnTunnelService.updateStatus(error.append(udpMsgstr).toString());
                        vpnTunnelService.stopTunnel2();
                    }
                } else if (atomicInteger.get() == 0) {
                    StringBuilder sb2 = new StringBuilder("Échec UDP (");
                    sb2.append(vpnProfile.getName());
                    StringBuilder error = sb2.append("): ");
                    vpnTunnelService.updateStatus(error.append(udpMsgstr).toString());
                    vpnTunnelService.stopTunnel2();
                }
            } else {
                // The SSH tunnel's result goes to a TunnelCallback of kind 1, whose failures are
                // labelled SSH. The tunnel is added to activeSshServices before start.
                SshTunnel tunnel = new SshTunnel();
                vpnTunnelService.activeSshServices.add(tunnel);
                TunnelCallback callback = new TunnelCallback(localPort, holder, serverAddress, vpnTunnelService, atomicInteger, profile, candidates, finished, 1);
                tunnel.start("127.0.0.1", udpGwPort, username, password, localPort, endPort, null, null, "127.0.0.1", udpGwPort, "", 0, false, callback);
            }
        }
        return Unit.INSTANCE;
    }

    public UdpMessageCallback(VpnTunnelService vpnTunnelService, int udpGwPort, String username, String password, int localPort, int endPort, AtomicInteger atomicInteger, VpnProfile vpnProfile, Ref.ObjectRef stateHolder, String str3, List list, AtomicBoolean atomicBoolean) {
        this.service = vpnTunnelService;
        this.udpGwPort = udpGwPort;
        this.username = username;
        this.password = password;
        this.localPort = localPort;
        this.endPort = endPort;
        this.pending = atomicInteger;
        this.profile = vpnProfile;
        this.holder = stateHolder;
        this.serverAddress = str3;
        this.candidates = list;
        this.finished = atomicBoolean;
    }
}

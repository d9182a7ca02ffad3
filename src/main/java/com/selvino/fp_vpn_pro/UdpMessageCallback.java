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
        boolean success = (Boolean) valid;
        String message = (String) udpMsg;

        // Throws on a null message even on success, so callers must always pass a string.
        Intrinsics.checkNotNullParameter(message, "udpMsg");
        if (VpnTunnelService.running) {
            VpnTunnelService service = this.service;
            AtomicInteger pending = this.pending;
            VpnProfile profile = this.profile;
            if (!success) {
                // When connected and already reconnecting, the failure still reaches the pending
                // check, as in TunnelCallback.
                if (Intrinsics.areEqual(VpnTunnelService.statusLabel, "Connecté")) {
                    if (!service.reconnecting) {
                        service.restartTunnel();
                    } else if (pending.get() == 0) {
                        StringBuilder sb = new StringBuilder("Échec UDP (");
                        sb.append(profile.getName());
                        StringBuilder error = sb.append("): ");
                        service.updateStatus(error.append(message).toString());
                        service.stopTunnel();
                    }
                } else if (pending.get() == 0) {
                    StringBuilder sb = new StringBuilder("Échec UDP (");
                    sb.append(profile.getName());
                    StringBuilder error = sb.append("): ");
                    service.updateStatus(error.append(message).toString());
                    service.stopTunnel();
                }
            } else {
                SshTunnel tunnel = new SshTunnel();
                // Added before start is called, so the tunnel is listed while its connection is in
                // progress.
                service.activeSshServices.add(tunnel);
                TunnelCallback callback = new TunnelCallback(localPort, holder, serverAddress, service, pending, profile, candidates, finished, 1);
                // The gateway host and udpGwPort appear twice in the argument list; the profile's
                // credentials and localPort and endPort are passed through unchanged.
                tunnel.start("127.0.0.1", udpGwPort, username, password, localPort, endPort, null, null, "127.0.0.1", udpGwPort, "", 0, false, callback);
            }
        }
        return Unit.INSTANCE;
    }

    public UdpMessageCallback(VpnTunnelService service, int udpGwPort, String username, String password, int localPort, int endPort, AtomicInteger pending, VpnProfile profile, Ref.ObjectRef stateHolder, String serverAddress, List candidates, AtomicBoolean finished) {
        this.service = service;
        this.udpGwPort = udpGwPort;
        this.username = username;
        this.password = password;
        this.localPort = localPort;
        this.endPort = endPort;
        this.pending = pending;
        this.profile = profile;
        this.holder = stateHolder;
        this.serverAddress = serverAddress;
        this.candidates = candidates;
        this.finished = finished;
    }
}

/*
 * Reports the outcome of one tunnel connection attempt to the VPN service. On success it wraps
 * localPort, the holder's params and serverAddress in a ProfileConnection and passes it to
 * VpnTunnelService.onProfileReady with the shared candidates, pending counter and finished flag.
 * On failure, if the status shows connected, it calls restartTunnel, unless a reconnect is already
 * under way. Otherwise it stops the service with an error status only when pending is 0. The two
 * kinds differ only in that status text, and nothing happens once the service is not running.
 */
package com.selvino.fp_vpn_pro;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class TunnelCallback implements ConnectCallback {
    public final int localPort;
    public final List candidates;
    /**
     * Kind 0 gives "Échec <name>: <message>"; any other value gives "Échec SSH (<name>):
     * <message>". UdpMessageCallback passes 1.
     */
    public final int kind;
    public final AtomicBoolean finished;
    public final Ref.ObjectRef holder;
    public final VpnProfile profile;
    public final AtomicInteger pending;
    public final String serverAddress;
    public final VpnTunnelService service;

    public TunnelCallback(int localPort, Ref.ObjectRef stateHolder, String serverAddress, VpnTunnelService service, AtomicInteger pending, VpnProfile profile, List candidates, AtomicBoolean finished, int kind) {
        this.kind = kind;
        this.localPort = localPort;
        this.holder = stateHolder;
        this.serverAddress = serverAddress;
        this.service = service;
        this.pending = pending;
        this.profile = profile;
        this.candidates = candidates;
        this.finished = finished;
    }

    @Override // com.selvino.fp_vpn_pro.ConnectCallback
    public final void onResult(String message, boolean success) {
        switch (this.kind) {
            case 0:
                if (VpnTunnelService.running) {
                    VpnTunnelService service = this.service;
                    AtomicInteger pending = this.pending;
                    if (!success) {
                        // Requires the exact label "Connecté"; any other label counts as not yet
                        // connected.
                        boolean wasConnected = Intrinsics.areEqual(VpnTunnelService.statusLabel, "Connect\u00e9");
                        VpnProfile profile = this.profile;
                        // When reconnecting is already set, the failure falls through to the
                        // pending check instead of starting a second restart.
                        if (wasConnected && !service.reconnecting) {
                            service.restartTunnel();
                            return;
                        }
                        // This callback only reads pending and never changes it.
                        if (pending.get() == 0) {
                            service.updateStatus("\u00c9chec " + profile.getName() + ": " + message);
                            service.stopTunnel();
                            return;
                        }
                        // While pending is non-zero, a failure is dropped without any status
                        // change.
                        return;
                    }
                    // The holder's element is read now, so params set after this callback was
                    // created are used.
                    VpnTunnelService.onProfileReady(this.candidates, pending, this.finished, service, new ProfileConnection(false, this.localPort, (ConnectionParams) this.holder.element, this.serverAddress));
                    return;
                }
                return;
            default:
                if (VpnTunnelService.running) {
                    VpnTunnelService service = this.service;
                    AtomicInteger pending = this.pending;
                    if (!success) {
                        boolean wasConnected = Intrinsics.areEqual(VpnTunnelService.statusLabel, "Connect\u00e9");
                        VpnProfile profile = this.profile;
                        if (wasConnected && !service.reconnecting) {
                            service.restartTunnel();
                            return;
                        }
                        if (pending.get() == 0) {
                            StringBuilder sb = new StringBuilder("\u00c9chec SSH (");
                            sb.append(profile.getName());
                            sb.append("): ");
                            sb.append(message);
                            service.updateStatus(sb.toString());
                            service.stopTunnel();
                            return;
                        }
                        return;
                    }
                    VpnTunnelService.onProfileReady(this.candidates, pending, this.finished, service, new ProfileConnection(false, this.localPort, (ConnectionParams) this.holder.element, this.serverAddress));
                    return;
                }
                return;
        }
    }
}

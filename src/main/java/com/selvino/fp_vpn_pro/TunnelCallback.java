package com.selvino.fp_vpn_pro;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Result handler for one tunnel attempt. Both kinds act the same, except that the failure message
 * for kinds other than 0 is labelled SSH.
 */
public final class TunnelCallback implements ConnectCallback {
    public final int localPort;
    public final List candidates;
    public final int kind;
    public final AtomicBoolean finished;
    public final Ref.ObjectRef holder;
    public final VpnProfile profile;
    public final AtomicInteger pending;
    public final String serverAddress;
    public final VpnTunnelService service;

    public TunnelCallback(int localPort, Ref.ObjectRef stateHolder, String str, VpnTunnelService vpnTunnelService, AtomicInteger atomicInteger, VpnProfile vpnProfile, List list, AtomicBoolean atomicBoolean, int kind) {
        this.kind = kind;
        this.localPort = localPort;
        this.holder = stateHolder;
        this.serverAddress = str;
        this.service = vpnTunnelService;
        this.pending = atomicInteger;
        this.profile = vpnProfile;
        this.candidates = list;
        this.finished = atomicBoolean;
    }

    @Override // com.selvino.fp_vpn_pro.ConnectCallback
    public final void onResult(String str, boolean z) {
        switch (this.kind) {
            case 0:
                // Results that arrive after the service has stopped are ignored.
                if (VpnTunnelService.running) {
                    VpnTunnelService vpnTunnelService = this.service;
                    AtomicInteger atomicInteger = this.pending;
                    if (!z) {
                        boolean areEqual = Intrinsics.areEqual(VpnTunnelService.disconnectedLabel, "Connect\u00e9");
                        VpnProfile vpnProfile = this.profile;
                        // If the tunnel was connected and no restart is under way, a failure
                        // restarts the tunnel instead of being reported.
                        if (areEqual && !vpnTunnelService.reconnecting) {
                            vpnTunnelService.restartTunnel();
                            return;
                        }
                        // Failure is reported and the tunnel stopped only when no other attempt is
                        // pending. Otherwise the attempts still running decide the outcome.
                        if (atomicInteger.get() == 0) {
                            vpnTunnelService.updateStatus("\u00c9chec " + vpnProfile.getName() + ": " + str);
                            vpnTunnelService.stopTunnel2();
                            return;
                        }
                        return;
                    }
                    // On success, this attempt's connection goes to onProfileReady together with
                    // the shared pending counter and finished flag.
                    VpnTunnelService.onProfileReady(this.candidates, atomicInteger, this.finished, vpnTunnelService, new ProfileConnection(false, this.localPort, (ConnectionParams) this.holder.element, this.serverAddress));
                    return;
                }
                return;
            default:
                if (VpnTunnelService.running) {
                    VpnTunnelService vpnTunnelService2 = this.service;
                    AtomicInteger atomicInteger2 = this.pending;
                    if (!z) {
                        boolean areEqual2 = Intrinsics.areEqual(VpnTunnelService.disconnectedLabel, "Connect\u00e9");
                        VpnProfile vpnProfile2 = this.profile;
                        if (areEqual2 && !vpnTunnelService2.reconnecting) {
                            vpnTunnelService2.restartTunnel();
                            return;
                        }
                        if (atomicInteger2.get() == 0) {
                            StringBuilder sb2 = new StringBuilder("\u00c9chec SSH (");
                            sb2.append(vpnProfile2.getName());
                            String str3 = "): ";
                            sb2.append(str3);
                            sb2.append(str);
                            vpnTunnelService2.updateStatus(sb2.toString());
                            vpnTunnelService2.stopTunnel2();
                            return;
                        }
                        return;
                    }
                    VpnTunnelService.onProfileReady(this.candidates, atomicInteger2, this.finished, vpnTunnelService2, new ProfileConnection(false, this.localPort, (ConnectionParams) this.holder.element, this.serverAddress));
                    return;
                }
                return;
        }
    }
}

/*
 * Acts on one pair of connectivity results, tunnel and physical. Two consecutive tunnel failures
 * while the physical network is up trigger an automatic reconnect. A tunnel success, or both
 * networks down, resets the failure counter shared on the service. Nothing happens unless the
 * service is running and its status reads "Connecté".
 */
package com.selvino.fp_vpn_pro;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

public final class TunnelHealthCheck implements Runnable {
    public final boolean internetOk;
    public final VpnTunnelService service;
    public final boolean physicalOk;

    public TunnelHealthCheck(boolean internetOk,
                                      VpnTunnelService service,
                                      boolean physicalOk) {
        this.internetOk = internetOk;
        this.service = service;
        this.physicalOk = physicalOk;

    }
    @Override
    public final void run() {
        boolean isRunning = VpnTunnelService.running;
        if (isRunning && Intrinsics.areEqual(VpnTunnelService.statusLabel, "Connecté")) {
            VpnTunnelService service = this.service;
            boolean physical = this.physicalOk;
            boolean tunnel = this.internetOk;

            if (tunnel) {
                // Tunnel is alive, reset flap counter
                service.monitorCount = 0;
                return;
            }

            // Tunnel check failed:
            if (physical) {

                int tunnelFlapCount = service.monitorCount + 1;
                service.monitorCount = tunnelFlapCount;
                Log.w("VpnService", "Tunnel internet check failed. Consecutive failures: " + service.monitorCount + "/2");
                // Example: the first failure takes monitorCount from 0 to 1 and only logs. The
                // second makes it 2, resets it to 0 and calls autoReconnect.
                if (service.monitorCount >= 2) {
                    service.monitorCount = 0;
                    service.autoReconnect();
                }

            } else {
                Log.v("VpnService", "Both physical and tunnel internet are down. No-op.");
                service.monitorCount = 0;
            }
        }
    }
}

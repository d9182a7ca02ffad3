package com.selvino.fp_vpn_pro;

import android.content.Context;

import app.config.MathUtils;
import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ConnectionResultCallback implements ConnectCallback {
    /**
     * mode picks the branch in onResult. paramsRef is read when the result arrives, not here, so
     * the element set at that time is the one used.
     */
    public ConnectionResultCallback(VpnTunnelService vpnTunnelService, int socksPort, Ref.ObjectRef paramsRef, String sessionText, int mode) {
        this.mode = mode;
        this.service = vpnTunnelService;
        this.socksPort = socksPort;
        this.paramsRef = paramsRef;
        this.sessionText = sessionText;
    }

    @Override
    public final void onResult(String message, boolean success) {
        switch (this.mode) {
            case 0:
                if (VpnTunnelService.running) {
                    if (success) {

                        VpnTunnelService vpnTunnelService = this.service;
                        // The port is written with apply, which commits to disk asynchronously.
                        this.service.getSharedPreferences("fp_vpn_prefs", Context.MODE_PRIVATE).edit().putInt("active_socks_port", this.socksPort).apply();

                        this.service.updateStatus("Connecté");

                        // Byte count and reconnect delay start from zero for the new session.
                        vpnTunnelService.rxBytes = 0;
                        vpnTunnelService.reconnectDelay = 0;
                        vpnTunnelService.handler.post(vpnTunnelService.connectedTask);
                        VpnTunnelService.startTunnelDefaults(this.service, CollectionsKt.listOf(this.socksPort), (ConnectionParams) this.paramsRef.element, CollectionsKt.listOf("127.0.0.1"), this.sessionText, null, 48);
                        VpnTunnelService.scheduleConnectionMonitor(this.service);
                    } else {
                        // A failure after a live session (status still Connecté, no reconnect
                        // under way) triggers reconnect. A failure during the first connect, or
                        // while already reconnecting, shows the error and stops the tunnel.
                        if (VpnTunnelService.running && Intrinsics.areEqual(VpnTunnelService.statusLabel, "Connecté") && !this.service.reconnecting) {
                            this.service.reconnect();
                        } else {
                            this.service.updateStatus("Échec : " + MathUtils.formatError(message));
                            this.service.stopTunnel();
                        }
                    }
                }
                break;
            default:
                if (VpnTunnelService.running) {
                    if (success) {
                        // Only this branch logs the successful SSH session.
                        MathUtils.log("[UDP Custom-SSH] Session SSH connectée");
                        VpnTunnelService vpnTunnelService = this.service;
                        this.service.getSharedPreferences("fp_vpn_prefs", Context.MODE_PRIVATE).edit().putInt("active_socks_port", this.socksPort).apply();

                        this.service.updateStatus("Connecté");

                        vpnTunnelService.rxBytes = 0;
                        vpnTunnelService.reconnectDelay = 0;
                        vpnTunnelService.handler.post(vpnTunnelService.connectedTask);
                        // Unlike mode 0, the address list carries sessionText after 127.0.0.1.
                        VpnTunnelService.startTunnelDefaults(this.service, CollectionsKt.listOf(this.socksPort), (ConnectionParams) this.paramsRef.element, CollectionsKt.listOf(new String[]{"127.0.0.1", this.sessionText}), this.sessionText, null, 48);
                        VpnTunnelService.scheduleConnectionMonitor(this.service);
                    } else {
                        if (VpnTunnelService.running && Intrinsics.areEqual(VpnTunnelService.statusLabel, "Connecté") && !this.service.reconnecting) {
                            this.service.reconnect();
                        } else {
                            // The message is shown as received here, not passed through
                            // MathUtils.formatError as in mode 0.
                            this.service.updateStatus("Échec : " + message);
                            this.service.stopTunnel();
                        }
                    }
                }
                break;
        }
    }

    public final int mode;

    public final VpnTunnelService service;
    public final int socksPort;
    public final Ref.ObjectRef paramsRef;
    public final String sessionText;
}

package com.selvino.fp_vpn_pro;

import android.app.Service;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import util.TextHelper;

import kotlin.collections.CollectionsKt;

/**
 * Runs one service action chosen by taskType: 0 stop, 1 restart, 2 tunnel start, 3 leave
 * foreground, 4 disconnect ping, 5 proxy reload, and any other value a heartbeat ping.
 */
public final class VpnServiceTask implements Runnable {
    public final int taskType;
    public final VpnTunnelService service;

    public VpnServiceTask(VpnTunnelService vpnTunnelService, int i) {
        this.taskType = i;
        this.service = vpnTunnelService;
    }

    @Override
    public final void run() {
        int i = this.taskType;
        VpnTunnelService vpnTunnelService = this.service;
        switch (i) {
            case 0:
                vpnTunnelService.stopSelf();
                break;
            case 1:
                // The restart is sent as a START intent instead of calling the tunnel directly, so
                // it goes through the service's normal start path.
                Intent intent = new Intent(vpnTunnelService, VpnTunnelService.class);
                intent.setAction("com.selvino.fp_vpn_pro.START");
                vpnTunnelService.startService(intent);
                Log.i("VpnService", "[Reconnect] Full restart ACTION_START sent.");
                break;
            case 2:
                try {
                    vpnTunnelService.startTunnel();
                } catch (Exception e) {
                    // A failure is reported only if it was not an interruption, the static running
                    // flag is still set and running2 is false. Only then is the flag cleared.
                    if (!(e instanceof InterruptedException) && VpnTunnelService.running && !vpnTunnelService.running2) {
                        Log.e("VpnService", "Error in startTunnel thread: " + e.getMessage());
                        VpnTunnelService.running = false;
                        vpnTunnelService.updateStatus("Échec de connexion");
                    }
                } finally {
                    // monitorThread is cleared only when Intrinsics.areEqual matches it with this thread, so an
                    // entry set by another thread is left in place.
                    Thread threadCurrentThread = Thread.currentThread();
                    if (Intrinsics.areEqual(vpnTunnelService.monitorThread, threadCurrentThread)) {
                        vpnTunnelService.monitorThread = null;
                    }
                }
                break;
            case 3:
                try {
                    vpnTunnelService.stopForeground(Service.STOP_FOREGROUND_REMOVE);
                } catch (Exception e2) {
                    TextHelper.logError("Failed to stop foreground service: ", e2.getMessage(), "VpnService");
                }
                break;
            case 4:
                try {
                    // Failures are only logged at debug level, so a reconnect is never blocked by
                    // this ping.
                    ApiClient.Companion.getInstance(vpnTunnelService).disconnectSync();
                } catch (Exception e3) {
                    Log.d("VpnService", "Silent disconnect ping failed during reconnect: " + e3.getMessage());
                }
                break;
            case 5:
                try {
                    // Multi-profile mode reloads from pendingIds; single-profile mode reloads from
                    // localPorts. When the needed list is null, only applyProxySettings runs.
                    if (vpnTunnelService.multiProfileActive) {
                        List pendingIds = vpnTunnelService.pendingIds;
                        if (pendingIds != null) {
                            Log.i("VpnService", "Reloading multi-profile sharing proxy configuration...");
                            vpnTunnelService.startMultiProfileTunnel(pendingIds, CollectionsKt.emptyList(), true);
                        }
                    } else {
                        List localPorts = vpnTunnelService.localPorts;
                        List bypassAddresses = vpnTunnelService.bypassAddresses;
                        if (localPorts != null) {
                            Log.i("VpnService", "Reloading single-profile sharing proxy configuration...");
                            VpnTunnelService.startTunnelDefaults(vpnTunnelService, localPorts, vpnTunnelService.activeProfile, bypassAddresses == null ? CollectionsKt.emptyList() : bypassAddresses, vpnTunnelService.activeLabel, null, 32);
                        }
                    }
                    vpnTunnelService.applyProxySettings();
                } catch (Exception e4) {
                    TextHelper.logError("Failed to reload proxy settings: ", e4.getMessage(), "VpnService");
                }
                break;
            // Any taskType outside 0 to 5 falls through to this ping, a panel call sent to the
            // selected panel as the disconnect is.
            default:
                try {
                    ApiClient.ping(ApiClient.Companion.getInstance(vpnTunnelService), "");
                    break;
                } catch (Exception e5) {
                    TextHelper.logError("Heartbeat ping failed: ", e5.getMessage(), "VpnService");
                    break;
                }
        }
    }

    /**
     * The label is not used; this constructor always creates a disconnect-ping task.
     */
    public VpnServiceTask(VpnTunnelService vpnTunnelService, String label) {
        this.taskType = 4;
        this.service = vpnTunnelService;
    }
}

/*
 * Runs one of several actions on a VpnTunnelService, chosen by the integer given at construction.
 * Codes 0 to 5 stop the service, send it a START intent, run startTunnel and then clear
 * monitorThread, drop foreground state, send a disconnect call, or reload the sharing proxy
 * configuration; any other code sends a heartbeat ping. Every action except the stop and the START
 * intent catches its own exceptions and only logs them.
 */
package com.selvino.fp_vpn_pro;

import android.app.Service;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import util.TextHelper;

public final class VpnServiceTask implements Runnable {
    public final int taskType;
    public final VpnTunnelService service;

    public VpnServiceTask(VpnTunnelService service, int taskType) {
        this.taskType = taskType;
        this.service = service;
    }

    @Override
    public final void run() {
        int taskType = this.taskType;
        VpnTunnelService service = this.service;
        switch (taskType) {
            case 0:
                // stopSelf only asks the service to stop; no flags or threads are cleared here.
                service.stopSelf();
                break;
            case 1:
                // Per Android's startService, an intent aimed at an already running service is
                // delivered to that same instance as a new start command.
                Intent intent = new Intent(service, VpnTunnelService.class);
                intent.setAction("com.selvino.fp_vpn_pro.START");
                service.startService(intent);
                Log.i("VpnService", "[Reconnect] Full restart ACTION_START sent.");
                break;
            case 2:
                try {
                    // startTunnel runs synchronously on whatever thread executes this task, which
                    // is the thread the finally block compares with monitorThread.
                    service.startTunnel();
                } catch (Exception e) {
                    // A failure is reported only if it was not an interruption, the static running
                    // flag is still set and stopping is false. Only then is the flag cleared.
                    if (!(e instanceof InterruptedException) && VpnTunnelService.running && !service.stopping) {
                        Log.e("VpnService", "Error in startTunnel thread: " + e.getMessage());
                        VpnTunnelService.running = false;
                        service.updateStatus("Échec de connexion");
                    }
                } finally {
                    // monitorThread is cleared only when Intrinsics.areEqual matches it with this thread, so an
                    // entry set by another thread is left in place.
                    Thread currentThread = Thread.currentThread();
                    if (Intrinsics.areEqual(service.monitorThread, currentThread)) {
                        service.monitorThread = null;
                    }
                }
                break;
            case 3:
                try {
                    // STOP_FOREGROUND_REMOVE also removes the foreground notification.
                    service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
                } catch (Exception e) {
                    TextHelper.logError("Failed to stop foreground service: ", e.getMessage(), "VpnService");
                }
                break;
            case 4:
                try {
                    ApiClient.Companion.getInstance(service).disconnectSync();
                } catch (Exception e) {
                    // Logged only at debug level, so a failed disconnect does not interrupt the
                    // reconnect that uses it.
                    Log.d("VpnService", "Silent disconnect ping failed during reconnect: " + e.getMessage());
                }
                break;
            case 5:
                try {
                    // multiProfileActive picks the reload path; each path skips its tunnel restart
                    // when its saved list is null, but applyProxySettings still runs afterward.
                    if (service.multiProfileActive) {
                        List pendingIds = service.pendingIds;
                        if (pendingIds != null) {
                            Log.i("VpnService", "Reloading multi-profile sharing proxy configuration...");
                            service.startMultiProfileTunnel(pendingIds, CollectionsKt.emptyList(), true);
                        }
                    } else {
                        List localPorts = service.localPorts;
                        List bypassAddresses = service.bypassAddresses;
                        if (localPorts != null) {
                            Log.i("VpnService", "Reloading single-profile sharing proxy configuration...");
                            // A null bypass list is replaced by an empty one; profile and label
                            // come from the service's saved active values.
                            VpnTunnelService.startTunnelDefaults(service, localPorts, service.activeProfile, bypassAddresses == null ? CollectionsKt.emptyList() : bypassAddresses, service.activeLabel, null, 32);
                        }
                    }
                    service.applyProxySettings();
                } catch (Exception e) {
                    TextHelper.logError("Failed to reload proxy settings: ", e.getMessage(), "VpnService");
                }
                break;
            // Any taskType outside 0 to 5 falls through to this ping, a panel call sent to the
            // selected panel as the disconnect is.
            default:
                try {
                    ApiClient.ping(ApiClient.Companion.getInstance(service), "");
                    break;
                } catch (Exception e) {
                    TextHelper.logError("Heartbeat ping failed: ", e.getMessage(), "VpnService");
                    break;
                }
        }
    }

    /**
     * Always builds the disconnect task, code 4; label is not stored.
     */
    public VpnServiceTask(VpnTunnelService service, String label) {
        this.taskType = 4;
        this.service = service;
    }
}

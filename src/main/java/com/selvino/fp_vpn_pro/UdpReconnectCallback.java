/*
 * Receives the result of starting a UDP Custom transport during a reconnect, as a Kotlin
 * two-argument function. It acts only while the service is running and still reconnecting;
 * otherwise the result is ignored. On success it starts an SshTunnel over the loopback UDP port
 * and passes the remaining reconnect state to TunnelReconnectCallback. On failure it logs the
 * message, clears the reconnecting flag and schedules the connection monitor again.
 */
package com.selvino.fp_vpn_pro;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

// Rappel de fin de reconnexion UDP Custom : relance le tunnel local ou abandonne la reconnexion.
public final class UdpReconnectCallback implements Function2 {

    public final VpnTunnelService service;
    public final int udpPort;
    public final String username;
    public final String password;
    public final int localPort;
    public final int endPort;
    public final VpnProfile profile;
    public final List results;
    public final Ref.ObjectRef paramsRef;
    public final String resolvedHost;
    public final int index;
    public final List profiles;
    public final boolean isReconnect;
    public final List hosts;

    public UdpReconnectCallback(VpnTunnelService service, int udpPort, String username, String password,
                                 int localPort, int endPort, VpnProfile profile, List results,
                                 Ref.ObjectRef paramsRef, String resolvedHost, int index, List profiles,
                                 boolean isReconnect, List hosts) {
        this.service = service;
        this.udpPort = udpPort;
        this.username = username;
        this.password = password;
        this.localPort = localPort;
        this.endPort = endPort;
        this.profile = profile;
        this.results = results;
        this.paramsRef = paramsRef;
        this.resolvedHost = resolvedHost;
        this.index = index;
        this.profiles = profiles;
        this.isReconnect = isReconnect;
        this.hosts = hosts;
    }

    @Override
    public final Object invoke(Object successArg, Object msgArg) {
        // The arguments are untyped under Function2: the first must be a Boolean and the second a
        // String, or the casts throw.
        boolean success = (Boolean) successArg;
        String udpMsg = (String) msgArg;
        // This guard drops results that arrive after the service stopped or after the reconnect
        // attempt ended.
        if (VpnTunnelService.running && service.reconnecting) {
            if (success) {
                SshTunnel tunnel = new SshTunnel();
                // The tunnel is added to the service's active list before start is called.
                service.activeSshServices.add(tunnel);
                TunnelReconnectCallback innerCb = new TunnelReconnectCallback(
                    service, results, localPort, paramsRef, resolvedHost, index, profile,
                    profiles, isReconnect, hosts);
                tunnel.start("127.0.0.1", udpPort, username, password, localPort, endPort, null, null,
                    "127.0.0.1", udpPort, "", 0, false, innerCb);
            } else {
                logs.LogStore.append("[Système] Échec reconnexion (UDP Custom " + profile.getName() + ") : " + udpMsg);
                // The flag is cleared before the monitor is scheduled again.
                service.reconnecting = false;
                VpnTunnelService.scheduleConnectionMonitor(service);
            }
        }
        // Kotlin callers expect Unit as the return value of a Function2 typed to return Unit.
        return Unit.INSTANCE;
    }
}

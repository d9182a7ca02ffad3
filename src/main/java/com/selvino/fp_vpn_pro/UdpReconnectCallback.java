package com.selvino.fp_vpn_pro;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

// Rappel de fin de reconnexion UDP Custom : relance le tunnel local ou abandonne la reconnexion.
public final class UdpReconnectCallback implements Function2 {

    public final VpnTunnelService service;
    public final int localPort;
    public final String remoteHost;
    public final String remotePath;
    public final int remoteSocks5Port;
    public final int mtu;
    public final VpnProfile profileToReconnect;
    public final List profiles;
    public final Ref.ObjectRef socksUserRef;
    public final String proxyHost;
    public final int proxyPort;
    public final List selectedProfiles;
    public final boolean wasUdp;
    public final List pendingProfiles;

    public UdpReconnectCallback(VpnTunnelService service, int localPort, String remoteHost, String remotePath,
                                 int remoteSocks5Port, int mtu, VpnProfile profileToReconnect, List profiles,
                                 Ref.ObjectRef socksUserRef, String proxyHost, int proxyPort, List selectedProfiles,
                                 boolean wasUdp, List pendingProfiles) {
        this.service = service;
        this.localPort = localPort;
        this.remoteHost = remoteHost;
        this.remotePath = remotePath;
        this.remoteSocks5Port = remoteSocks5Port;
        this.mtu = mtu;
        this.profileToReconnect = profileToReconnect;
        this.profiles = profiles;
        this.socksUserRef = socksUserRef;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.selectedProfiles = selectedProfiles;
        this.wasUdp = wasUdp;
        this.pendingProfiles = pendingProfiles;
    }

    @Override
    public final Object invoke(Object successArg, Object msgArg) {
        boolean success = (Boolean) successArg;
        String udpMsg = (String) msgArg;
        // Does nothing if the service has stopped or reconnecting was cleared in the meantime, so
        // a late result cannot start a tunnel.
        if (VpnTunnelService.running && service.reconnecting) {
            if (success) {
                SshTunnel p2s = new SshTunnel();
                // The tunnel is registered in activeSshServices before start is called on it.
                service.activeSshServices.add(p2s);
                TunnelReconnectCallback innerCb = new TunnelReconnectCallback(
                    service, profiles, remoteSocks5Port, socksUserRef, proxyHost, proxyPort, profileToReconnect,
                    selectedProfiles, wasUdp, pendingProfiles);
                // innerCb continues the reconnection when this tunnel reports its own result.
                p2s.start("127.0.0.1", localPort, remoteHost, remotePath, remoteSocks5Port, mtu, null, null,
                    "127.0.0.1", localPort, "", 0, false, innerCb);
            } else {
                logs.LogStore.append("[Système] Échec reconnexion (UDP Custom " + profileToReconnect.getName() + ") : " + udpMsg);
                // On failure, reconnecting is cleared before monitoring is rescheduled, so the
                // monitor can start a new attempt.
                service.reconnecting = false;
                VpnTunnelService.scheduleConnectionMonitor(service);
            }
        }
        return Unit.INSTANCE;
    }
}

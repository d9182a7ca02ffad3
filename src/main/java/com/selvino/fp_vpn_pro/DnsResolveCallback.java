/*
 * Invoked once a name-server tunnel is ready. It collects DNS addresses that should bypass the
 * tunnel and then reports the connection as a ready candidate. It resolves the host part of
 * nameServer through the service and adds the result to the shared dnsList, together with the
 * active network's system DNS servers. It then hands a ProfileConnection built from the params
 * holder to VpnTunnelService.onProfileReady, along with the shared candidates, pending counter and
 * finished flag. The activeNameServer argument must be non-null but is not otherwise used.
 */
package com.selvino.fp_vpn_pro;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.util.Log;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class DnsResolveCallback implements Function1 {
    public final List candidates;
    public final AtomicBoolean finished;
    public final Ref.ObjectRef paramsRef;
    public final String serverAddress;
    public final VpnTunnelService service;
    public final AtomicInteger pending;
    public final List dnsList;
    public final int localPort;
    public final String nameServer;

    /**
     * Runs synchronously on the caller's thread and returns Unit.INSTANCE, as Function1 requires.
     */
    @Override // Function1
    public final Object invoke(Object activeNameServer) {
        String activeNs = (String) activeNameServer;
        Intrinsics.checkNotNullParameter(activeNs, "activeNs");
        // Only the part of nameServer before the first ':' is resolved, so "ns.example:53" resolves
        // "ns.example".
        String hostPart = StringsKt.split(this.nameServer, new String[]{":"}, false, 0).get(0);
        VpnTunnelService service = this.service;
        String host = service.resolveDnsHost(hostPart);
        // dnsList is the caller's list and is changed in place; every add below is guarded by
        // contains, so an address already present is never added twice.
        List dnsList = this.dnsList;

        // Keep the resolved server address out of the tunnel.
        if (host.length() != 0 && (StringsKt.contains(host, ".", false) || StringsKt.contains(host, ":", false)) && !dnsList.contains(host)) {
            // Only non-empty results containing '.' or ':' reach this add; a result with neither
            // is skipped.
            dnsList.add(host);
        }
        try {
            // A missing service, active network, link properties or server list each just skips
            // the system servers; an exception is logged and the hand-off below still runs.
            Object connectivityService = service.getSystemService("connectivity");
            ConnectivityManager connectivityManager = connectivityService instanceof ConnectivityManager ? (ConnectivityManager) connectivityService : null;
            if (connectivityManager != null) {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork != null) {
                    LinkProperties linkProps = connectivityManager.getLinkProperties(activeNetwork);
                    if (linkProps != null) {
                        List<InetAddress> dnsServers = linkProps.getDnsServers();
                        if (dnsServers != null) {
                            for (InetAddress inetAddress : dnsServers) {
                                String hostname = inetAddress.getHostAddress();
                                if (hostname != null && hostname.length() != 0 && !dnsList.contains(hostname)) {
                                    dnsList.add(hostname);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("VpnService", "Failed to retrieve system DNS bypass: " + e.getMessage());
        }
        // The holder's element is read at call time, so params set after this callback was created
        // are used.
        ConnectionParams params = (ConnectionParams) this.paramsRef.element;
        ProfileConnection profileConnection = new ProfileConnection(false, this.localPort, params, this.serverAddress);
        VpnTunnelService.onProfileReady(this.candidates, this.pending, this.finished, service, profileConnection);
        return Unit.INSTANCE;
    }

    public DnsResolveCallback(String nameServer, VpnTunnelService vpnTunnelService, List dnsList, int localPort, Ref.ObjectRef paramsRef, String serverAddress, List candidates, AtomicInteger pending, AtomicBoolean finished) {
        this.nameServer = nameServer;
        this.service = vpnTunnelService;
        this.dnsList = dnsList;
        this.localPort = localPort;
        this.paramsRef = paramsRef;
        this.serverAddress = serverAddress;
        this.candidates = candidates;
        this.pending = pending;
        this.finished = finished;
    }
}

package com.selvino.fp_vpn_pro;

import android.util.Log;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Result of one SSH attempt over a SlowDNS name server. Success passes host to callback. Failure
 * retries on the next name server or goes to fallback.
 */
public final class SlowDnsFailoverCallback implements ConnectCallback {
    public final int nsIndex;
    public final List nsList;
    public final int retries;
    public final boolean slowDns;
    public final SshTunnel attempt;
    public final Function1 callback;
    public final String host;
    public final int mtu;
    public final int timeout;
    public final Function1 fallback;
    public final String user;
    public final ConnectionParams profile;
    public final int port;
    public final String password;
    public final String dns;
    public final String sni;
    public final String key;
    public final VpnTunnelService service;
    public final boolean udp;

    @Override // com.selvino.fp_vpn_pro.ConnectCallback
    public final void onResult(String str, boolean z) {
        if (VpnTunnelService.running) {
            VpnTunnelService vpnTunnelService = this.service;
            // Results are ignored once the service has stopped or running2 is set.
            if (!vpnTunnelService.running2) {
                String str2 = this.host;
                Function1 errorCallbacks = this.callback;
                if (z) {
                    errorCallbacks.invoke(str2);
                    return;
                }
                // The failed tunnel is removed from the active list before any retry.
                vpnTunnelService.activeSshServices.remove(this.attempt);
                boolean z2 = this.udp;
                Function1 errorCallbacks2 = this.fallback;
                if (z2) {
                    int i = this.retries;
                    // Retries happen only in udp mode while more than one retry is left. Each
                    // retry passes retries - 1, so a start value of 3 allows two failovers before
                    // fallback.
                    if (i > 1) {
                        // Fail over to the next name server in the list.
                        List list = this.nsList;
                        int i2 = this.nsIndex + 1;
                        // The index wraps around: with 3 name servers and nsIndex 2, the next one
                        // is index 0, logged as NS #1.
                        String str3 = (String) list.get(i2 % list.size());
                        if (this.slowDns) {
                            StringBuilder sb = new StringBuilder("[SlowDNS] Échec sur NS (");
                            sb.append(str2);
                            sb.append("). Bascule automatique vers NS #");
                            sb.append((i2 % list.size()) + 1);
                            sb.append(" (");
                            sb.append(str3);
                            sb.append(")...");
                            logs.LogStore.append(sb.toString());
                        } else {
                            Log.w("VpnService", "[SlowDNS] Échec sur NS (" + str2 + "). Bascule automatique vers NS #" + ((i2 % list.size()) + 1) + " (" + str3 + ")...");
                        }
                        try {
                            // The current SlowDNS process is stopped first. Errors from the stop
                            // and the 300 ms pause are ignored, so the retry always starts.
                            vpnTunnelService.stopSlowDnsProcess(null);
                        } catch (Exception unused) {
                        }
                        try {
                            Thread.sleep(300L);
                        } catch (Exception unused2) {
                        }
                        int i3 = i - 1;
                        Function1 errorCallbacks3 = this.fallback;
                        VpnTunnelService.startSlowDns(vpnTunnelService, list, this.udp, this.slowDns, this.port, this.user, this.password, this.sni, this.profile, this.key, this.dns, this.mtu, this.timeout, errorCallbacks, errorCallbacks3, i2, i3);
                        return;
                    }
                }
                Intrinsics.checkNotNull(str);
                errorCallbacks2.invoke(str);
            }
        }
    }

    public SlowDnsFailoverCallback(VpnTunnelService vpnTunnelService, Function1 errorCallbacks, String str, SshTunnel sshTunnel, boolean z, int i, int i2, List list, boolean z2, Function1 errorCallbacks2, int i3, String str2, String str3, String str4, ConnectionParams connectionParams, String str5, String str6, int i4, int i5) {
        this.service = vpnTunnelService;
        this.callback = errorCallbacks;
        this.host = str;
        this.attempt = sshTunnel;
        this.udp = z;
        this.retries = i;
        this.nsIndex = i2;
        this.nsList = list;
        this.slowDns = z2;
        this.fallback = errorCallbacks2;
        this.port = i3;
        this.user = str2;
        this.password = str3;
        this.sni = str4;
        this.profile = connectionParams;
        this.key = str5;
        this.dns = str6;
        this.mtu = i4;
        this.timeout = i5;
    }
}

package com.selvino.fp_vpn_pro;

/**
 * The UDP custom tunnel: runs the libudp client process, which serves a local SOCKS port that an
 * SSH tunnel is then opened through.
 */
public final class UdpCustomTunnel {
    public volatile boolean running;
    public volatile Process process;

    public void start(VpnTunnelService service, String host, String portRange, int localPort, String username, String password, String sni, D1.p_2 callback) {
    }

    public void stop() {
        running = false;
    }
}

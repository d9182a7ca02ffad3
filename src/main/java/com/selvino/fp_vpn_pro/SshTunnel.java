package com.selvino.fp_vpn_pro;

import com.jcraft.jsch.Session;

/**
 * One SSH tunnel over JSch: connects to the server (directly, through an HTTP proxy, or over TLS),
 * then serves a local SOCKS5 port whose connections go through the session.
 */
public final class SshTunnel {
    public volatile boolean running;
    public volatile Session session;
    public volatile SocksServer trafficMonitor;

    public void start(String host, int port, String username, String password, int localPort, int endPort, String payload, String sni, String hostHeader, int hostPort, String proxyHost, int proxyPort, boolean useTls, ConnectCallback callback) {
    }

    public void stop() {
        running = false;
    }
}

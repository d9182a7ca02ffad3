/*
 * Opens a password-authenticated SSH session on a background thread and, once connected, starts a
 * SocksServer on it and reports through ConnectCallback. When a proxy, a payload or TLS is asked
 * for, a PayloadProxy gives JSch its socket: it connects, may wrap the socket in TLS, sends the
 * expanded payload and skips the proxy's reply before JSch starts the SSH handshake. start and
 * stop share the running flag, the session and the SOCKS server through volatile fields, so stop
 * may run from another thread at any moment.
 */
package com.selvino.fp_vpn_pro;

import android.util.Log;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SocketFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * One SSH tunnel over JSch: connects to the server (directly, or through an HTTP proxy with an
 * optional payload, or over TLS with an SNI), then serves a local SOCKS5 port whose connections
 * go through the session as direct-tcpip channels.
 */
public final class SshTunnel {
    /**
     * A false value after connect makes the worker disconnect and return without calling back.
     */
    public volatile boolean running;
    public volatile Session session;
    public volatile SocksServer trafficMonitor;

    /**
     * Returns at once; the worker later calls callback.onResult with an empty message and true, or
     * the exception text and false.
     */
    public void start(String host, int port, String username, String password, int localPort, int endPort, String payload, String sni, String hostHeader, int hostPort, String proxyHost, int proxyPort, boolean useTls, ConnectCallback callback) {
        running = true;
        new Thread(() -> {
            try {
                JSch jsch = new JSch();
                Session newSession = jsch.getSession(username, host, port);
                newSession.setPassword(password);
                newSession.setConfig("StrictHostKeyChecking", "no");
                newSession.setConfig("PreferredAuthentications", "password,keyboard-interactive");
                newSession.setServerAliveInterval(15000);
                // A proxy counts only with a non-empty host and a positive port; a payload of only
                // whitespace counts as none.
                boolean viaProxy = proxyHost != null && proxyHost.length() > 0 && proxyPort > 0;
                boolean withPayload = payload != null && payload.trim().length() > 0;
                if (viaProxy || withPayload || useTls) {
                    // With a proxy the socket goes to it, else straight to the SSH server; the
                    // payload's host is hostHeader when set, else the SSH host, and sni is passed
                    // only with useTls, so null means plain TCP.
                    newSession.setProxy(new PayloadProxy(viaProxy ? proxyHost : host, viaProxy ? proxyPort : port, withPayload ? payload : null, useTls ? sni : null, hostHeader != null && hostHeader.length() > 0 ? hostHeader : host, hostPort));
                }
                // Stored before connect so stop() can disconnect a session still in its handshake.
                session = newSession;
                Log.i("NativeSSH", "Connecting to " + host + ":" + port + (viaProxy ? " via " + proxyHost + ":" + proxyPort : ""));
                newSession.connect(15000);
                // A stop() during the handshake ends here silently.
                if (!running) {
                    newSession.disconnect();
                    return;
                }
                SocksServer socks = new SocksServer(newSession, localPort);
                trafficMonitor = socks;
                socks.start();
                // The callback is told only once the local SOCKS port accepts connections
                for (int i = 0; i < 50 && !socks.running; i++) {
                    Thread.sleep(20);
                }
                new Thread(new ServiceTaskRunner(this, 4, callback)).start();
                callback.onResult("", true);
            } catch (Exception e) {
                Log.e("NativeSSH", "SSH connection failed: " + e.getMessage());
                // running is cleared before the callback, and a failure caused by stop() finds it
                // already false and reports nothing.
                if (running) {
                    running = false;
                    callback.onResult(e.getMessage() != null ? e.getMessage() : e.toString(), false);
                }
            }
        }).start();
    }

    public void stop() {
        running = false;
        SocksServer socks = trafficMonitor;
        if (socks != null) {
            socks.stop();
        }
        Session current = session;
        if (current != null) {
            current.disconnect();
        }
    }

    /** Socket to the SSH server through an HTTP proxy / payload / TLS (SNI), as set in the profile. */
    static final class PayloadProxy implements Proxy {
        private final String connectHost;
        private final int connectPort;
        private final String payload;
        private final String sni;
        private final String targetHost;
        private final int targetPort;
        private Socket socket;
        private InputStream in;
        private OutputStream out;

        PayloadProxy(String connectHost, int connectPort, String payload, String sni, String targetHost, int targetPort) {
            this.connectHost = connectHost;
            this.connectPort = connectPort;
            this.payload = payload;
            this.sni = sni;
            this.targetHost = targetHost;
            this.targetPort = targetPort;
        }

        @Override
        public void connect(SocketFactory factory, String host, int port, int timeout) throws Exception {
            Socket plain = new Socket();
            plain.connect(new InetSocketAddress(connectHost, connectPort), timeout);
            plain.setTcpNoDelay(true);
            socket = plain;
            if (sni != null) {
                // TLS is layered on the connected TCP socket; autoClose true makes closing the TLS
                // socket close the plain one.
                SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(plain, connectHost, connectPort, true);
                // An empty sni keeps the socket's default server-name parameters.
                if (sni.length() > 0) {
                    SSLParameters parameters = tls.getSSLParameters();
                    parameters.setServerNames(java.util.Collections.singletonList(new SNIHostName(sni)));
                    tls.setSSLParameters(parameters);
                }
                tls.startHandshake();
                socket = tls;
            }
            in = socket.getInputStream();
            out = socket.getOutputStream();
            if (payload != null) {
                // Example: target example.com, port 22 and "CONNECT [host_port]
                // HTTP/1.1[crlf][crlf]" give "CONNECT example.com:22 HTTP/1.1" followed by two
                // CRLFs.
                String request = payload.replace("[host_port]", targetHost + ":" + targetPort)
                        .replace("[host]", targetHost).replace("[port]", String.valueOf(targetPort))
                        .replace("[crlf]", "\r\n").replace("[lf]", "\n").replace("[cr]", "\r");
                // ISO-8859-1 writes each character 0 to 255 as exactly one byte.
                out.write(request.getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                // The proxy's answer (status line and headers) is read up to the blank line; the SSH
                // stream follows it
                int matched = 0;
                while (matched < 4) {
                    int b = in.read();
                    if (b < 0) {
                        throw new Exception("Proxy closed the connection after the payload");
                    }
                    // matched counts progress through CR LF CR LF, even states wanting CR and odd
                    // wanting LF; a stray CR restarts at 1, e.g. CR LF CR CR LF CR LF ends at 4.
                    // The status line is not checked.
                    matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
                }
            }
        }

        @Override
        public InputStream getInputStream() {
            return in;
        }

        @Override
        public OutputStream getOutputStream() {
            return out;
        }

        @Override
        public Socket getSocket() {
            return socket;
        }

        @Override
        public void close() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e) {
            }
        }
    }
}

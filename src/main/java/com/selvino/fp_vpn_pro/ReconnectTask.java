/*
 * Waits until the local SOCKS proxy carries real traffic, then rebuilds the TUN layer, or gives up
 * and schedules a full service restart. Each probe opens a fresh loopback socket and runs a SOCKS5
 * handshake and a CONNECT to a fixed host on port 80. It then sends an HTTP HEAD and takes any
 * reply byte as proof. Failed probes are retried every 2 s for up to 90 s. The loop and both
 * outcomes also depend on the static running flag and the service's reconnecting flag, which this
 * task clears and which can also be cleared elsewhere to stop the probe early.
 */
package com.selvino.fp_vpn_pro;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/** Probes the local Xray SOCKS port until traffic flows, then restarts the TUN or triggers a full restart. */
public final class ReconnectTask implements Runnable {
    /**
     * Loopback port the proxy listens on; it is also the only SOCKS port given to the new TUN.
     */
    public final int socksPort;
    public final VpnTunnelService service;
    /**
     * Shared holder whose element, when set, takes precedence over config as the parameters for
     * the restarted TUN.
     */
    public final Ref.ObjectRef tunnelState;
    public final ConnectionParams config;
    public final String name;
    /**
     * When true, a successful reconnect is also written to the log store.
     */
    public final boolean notifyUser;


    public ReconnectTask(int socksPort, Ref.ObjectRef tunnelState, ConnectionParams config, VpnTunnelService service, String name, boolean notifyUser) {
this.socksPort = socksPort;
        this.service = service;
        this.tunnelState = tunnelState;
        this.config = config;
        this.name = name;
        this.notifyUser = notifyUser;
    }


    @Override
    public final void run() {
long sockTimeoutMs;
        long startTime = System.currentTimeMillis();
        int socksPort = this.socksPort;
        Log.i("VpnService", "[Reconnect] Probing Xray SOCKS :" + socksPort + " until traffic flows...");

        boolean xrayConfirmed = false;

        // The loop has three exits: 90 s since start, the service no longer running, or
        // reconnecting cleared; a probe already under way still runs to its end, so the real time
        // can exceed 90 s.
        while (System.currentTimeMillis() - startTime < 90000 && VpnTunnelService.running && this.service.reconnecting) {
            Socket socket = null;
            try {
                probe:
                {
                    socket = new Socket();
                    // The same 4000 ms limit applies to connecting and to each blocking read, so a
                    // silent proxy fails one attempt instead of stalling the loop.
                    sockTimeoutMs = 4000;
                    socket.connect(new InetSocketAddress("127.0.0.1", socksPort), (int) sockTimeoutMs);
                    socket.setSoTimeout((int) sockTimeoutMs);

                    OutputStream out = socket.getOutputStream();
                    InputStream in = socket.getInputStream();

                    // SOCKS5 greeting: version 5, one method offered, method 0 meaning no
                    // authentication.
                    out.write(new byte[]{5, 1, 0});
                    out.flush();

                    // SOCKS5 greeting reply: version 5, no authentication
                    byte[] buf = new byte[2];
                    // A short read or any other reply, such as a request for authentication,
                    // abandons this attempt through break probe and leaves xrayConfirmed false.
                    if (in.read(buf) != 2 || buf[0] != 5 || buf[1] != 0) {
                        break probe;
                    }

                    Charset charset = StandardCharsets.US_ASCII;
                    Intrinsics.checkNotNullExpressionValue(charset, "US_ASCII");
                    byte[] bytes = "connectivitycheck.gstatic.com".getBytes(charset);
                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");

                    // CONNECT request to the domain name on port 80
                    byte[] connReq = new byte[bytes.length + 7];
                    // The layout is version, command 1 (CONNECT), reserved 0, address type 3
                    // (domain name), name length, the name, then the port as two big-endian bytes
                    // 0 and 80; for a 29-byte name the array holds 36 bytes, with the port at
                    // positions 34 and 35.
                    connReq[0] = 5;
                    connReq[1] = 1;
                    connReq[2] = 0;
                    connReq[3] = 3;
                    connReq[4] = (byte) bytes.length;
                    System.arraycopy(bytes, 0, connReq, 5, bytes.length);
                    connReq[bytes.length + 5] = 0;
                    connReq[bytes.length + 6] = 80;

                    out.write(connReq);
                    out.flush();

                    byte[] respHeader = new byte[4];
                    int headerRead = 0;
                    boolean headerOk = true;
                    // read may return fewer bytes than asked, so this keeps reading until all four
                    // header bytes arrive; end of stream marks the header as failed.
                    while (headerRead < 4) {
                        int n = in.read(respHeader, headerRead, 4 - headerRead);
                        if (n < 0) {
                            headerOk = false;
                            break;
                        }
                        headerRead += n;
                    }
                    // Byte 1 is the reply code, and only 0 (success) continues; byte 3 is the
                    // address type read next.
                    if (!headerOk || respHeader[0] != 5 || respHeader[1] != 0) {
                        break probe;
                    }

                    // Bound address length (plus port) depends on the address type
                    int addrLen;
                    byte atyp = respHeader[3];
                    // The remaining bytes are an address plus a two-byte port: 4 + 2 for IPv4, 16
                    // + 2 for IPv6, and for a domain one length byte followed by that many bytes
                    // plus 2.
                    if (atyp == 1) {
                        addrLen = 6;
                    } else if (atyp == 3) {
                        int lenByte = in.read();
                        if (lenByte < 0) {
                            break probe;
                        }
                        addrLen = lenByte + 2;
                    } else if (atyp == 4) {
                        addrLen = 18;
                    } else {
                        break probe;
                    }

                    byte[] addrBuf = new byte[addrLen];
                    int addrRead = 0;
                    // The bound address is read and dropped only so the stream sits at the start
                    // of the HTTP reply.
                    while (addrRead < addrLen) {
                        int n = in.read(addrBuf, addrRead, addrLen - addrRead);
                        if (n < 0) {
                            break probe;
                        }
                        addrRead += n;
                    }

                    Charset charsetUs = StandardCharsets.US_ASCII;
                    Intrinsics.checkNotNullExpressionValue(charsetUs, "US_ASCII");
                    byte[] pingBytes = "HEAD /generate_204 HTTP/1.1\r\nHost: connectivitycheck.gstatic.com\r\nConnection: close\r\n\r\n".getBytes(charsetUs);
                    Intrinsics.checkNotNullExpressionValue(pingBytes, "getBytes(...)");

                    out.write(pingBytes);
                    out.flush();

                    // Any first byte, even an error response, counts as traffic flowing; only end
                    // of stream or a timeout (caught below) fails the attempt.
                    int firstByte = in.read();
                    if (firstByte != -1) {
                        xrayConfirmed = true;
                    }
                }
            } catch (Exception e) {
            } finally {
                try {
                    // Every attempt closes its socket, whether it succeeded, broke out or threw;
                    // errors from close are ignored.
                    if (socket != null) socket.close();
                } catch (Exception ignored) {
                }
            }

            if (xrayConfirmed) {
                break;
            }
            try {
                // Waits 2 s between failed attempts; an interrupt is rethrown unchecked, which
                // ends this run without either outcome below.
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                throw sneakyThrow(e);
            }
        }

        // Integer division truncates, so 2999 ms is logged as 2s.
        long elapsedSec = (System.currentTimeMillis() - startTime) / 1000;

        if (xrayConfirmed) {
            Log.i("VpnService", "[Reconnect] Xray ready after " + elapsedSec + "s. Starting SingBox TUN.");
            // The flags are checked again because a stop or cancel can arrive during the last
            // probe; in that case a confirmed proxy is left alone.
            if (VpnTunnelService.running && this.service.reconnecting) {
                VpnTunnelService svc = this.service;
                List socksList = CollectionsKt.listOf(socksPort);
                // The constructor's config is used when tunnelState.element is null.
                ConnectionParams readyParams = (ConnectionParams) this.tunnelState.element;
                if (readyParams == null) {
                    readyParams = this.config;
                }
                // A null bypass list is replaced by an empty one, so startSingBoxTun always gets a
                // list.
                List bypassList = svc.bypassAddresses;
                if (bypassList == null) {
                    bypassList = CollectionsKt.emptyList();
                }
                svc.startSingBoxTun(socksList, readyParams, bypassList, this.name, true, this.config);
                // If the service stopped during the TUN start, the status, log and reconnecting
                // flag are left untouched.
                if (!VpnTunnelService.running) {
                    return;
                }
                svc.updateStatus("Connecté");
                if (this.notifyUser) {
                    logs.LogStore.append("[Système] Reconnecté");
                }
                // reconnecting is cleared to mark the reconnect finished before the connection
                // monitor is scheduled again.
                svc.reconnecting = false;
                VpnTunnelService.scheduleConnectionMonitor(svc);
            }
        } else if (VpnTunnelService.running && this.service.reconnecting) {
            // Only the 90 s running out is a failure: a stop or a cleared reconnect ends the probe quietly.
            Log.w("VpnService", "[Reconnect] Xray not confirmed after 90s. Triggering full restart.");
            logs.LogStore.append("[Système] Reconnexion impossible après 90s. Redémarrage complet...");
            // The flag is cleared before the restart is scheduled, so any probe loop reading it
            // stops as well.
            this.service.reconnecting = false;
            if (VpnTunnelService.running) {
                Handler h = new Handler(Looper.getMainLooper());
                // The restart is posted 6 s ahead on the main looper, and stopTunnel runs
                // immediately after, so the stop always precedes the restart.
                h.postDelayed(new VpnServiceTask(this.service, 1), 6000L);
                this.service.stopTunnel();
            }
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception propagates as is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}

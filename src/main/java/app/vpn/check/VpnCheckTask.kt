/*
 * Runs one of several deferred actions, chosen by kind, on a target object. Kind 0 and any
 * unlisted kind pass flag to a toggle listener, and kind 1 enables or disables a delayed runner
 * and reschedules it. Kind 2 runs a tunnel health check that combines four things: physical
 * transports, SSH session state, a byte-count delta kept on the service between runs, and a live
 * SOCKS5 CONNECT probe through the local proxy. That probe blocks on socket I/O, and the resulting
 * pair of flags is posted to the service's mainHandler as a TunnelHealthCheck.
 */
package app.vpn.check

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import callbacks.SwitchListener
import com.selvino.fp_vpn_pro.ServiceTaskRunner as BridgeRunnable
import com.selvino.fp_vpn_pro.TunnelHealthCheck
import com.selvino.fp_vpn_pro.VpnTunnelService

/**
 * The required type of target depends on kind, and a mismatch throws ClassCastException from the
 * unchecked cast when run executes.
 */
class VpnCheckTask(val target: Any, val flag: Boolean, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val switchListener = target as SwitchListener
                switchListener.listener.onToggle(flag)
            }
            1 -> {
                val runner = target as BridgeRunnable
                val delayed = runner.owner as DelayedRunner
                delayed.enabled = flag
                // Only a runner that has already started is rescheduled. Clearing all of the
                // handler's callbacks first leaves at most one pending task, or none when flag is
                // false.
                if (delayed.started) {
                    delayed.handler.removeCallbacksAndMessages(null)
                    if (delayed.enabled) {
                        // 5 * 60 * 1000 = 300000 ms, so the next run comes five minutes from now.
                        delayed.handler.postDelayed(delayed.task, 5 * 60 * 1000L)
                    }
                }
            }
            2 -> {
                val service = target as VpnTunnelService
                val sshServices = service.activeSshServices
                val cfg = service.configStore
                var physicalOk = false
                try {
                    val cm = service.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val activeNet = cm.activeNetwork
                    if (activeNet != null) {
                        val caps = cm.getNetworkCapabilities(activeNet)
                        if (caps != null) {
                            // Any one of these transports counts, so an active network that
                            // reports only TRANSPORT_VPN also passes.
                            physicalOk = caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                         caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                         caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                                         caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("VpnService", "Error checking physical network capabilities: ${e.message}")
                    // A failure while querying connectivity is treated as having no usable
                    // physical network.
                    physicalOk = false
                }
                var sshOk = false
                // flag forces the SSH check even when sshEnabled is false. When neither is set,
                // SSH is marked OK so it cannot fail the check.
                if (service.sshEnabled || flag) {
                    // The config store's session is tried first, then any active SSH service with
                    // a connected session.
                    if (cfg?.session?.isConnected == true) {
                        sshOk = true
                    } else if (sshServices.any { it.session?.isConnected == true }) {
                        sshOk = true
                    }
                } else {
                    sshOk = true
                }
                
                val mux = cfg?.trafficMonitor
                // Received bytes are summed over the config monitor and every SSH service, and a
                // missing monitor adds 0.
                var currentDown = mux?.bytesReceived ?: 0L
                for (svc in sshServices) {
                    currentDown += svc.trafficMonitor?.bytesReceived ?: 0L
                }
                
                val lastDown = service.lastBytesReceived
                var usedBytes = 0L
                // A delta is taken only when there is a positive earlier sample and the counter
                // has not gone backwards. For example, last 10000 and current 10800 give 800. A
                // first run (last 0) or a counter reset gives 0.
                if (lastDown > 0 && currentDown >= lastDown) {
                    usedBytes = currentDown - lastDown
                }
                // The sample is always stored, so after a reset the next run measures from the
                // new, lower total.
                service.lastBytesReceived = currentDown
                
                var tunnelOk = false
                if (!sshOk) {
                    Log.w("VpnService", "SSH connection check failed: SSH session is disconnected")
                } else if ((service.sshEnabled || flag) && usedBytes > 500L) {
                    tunnelOk = true
                    Log.v("VpnService", "Connection check: Active SSH stream from server (delta=$usedBytes bytes). Tunnel OK.")
                } else {
                    val engine = service.singBoxEngine
                    // A registered engine with no commandServer fails at once. A null engine falls
                    // through to the probe.
                    if (engine != null && engine.commandServer == null) {
                        Log.w("VpnService", "SingBoxEngine is registered but not running. Tunnel check failed.")
                    } else {
                        // probe the local SOCKS5 port with a handshake
                        val prefs = service.getSharedPreferences("fp_vpn_prefs", Context.MODE_PRIVATE)
                        val port = prefs.getInt("active_socks_port", 10809)
                        
                        // The same timeout, 8000 or 5000 ms, bounds both the connect and every
                        // blocking read.
                        val socksTimeout = if (service.hasUsableProfile()) 8000 else 5000

                        val targetHost = service.activeProfile?.let { profile ->
                            val sni = profile.sni
                            if (!sni.isNullOrBlank()) sni else "cp.cloudflare.com"
                        } ?: "cp.cloudflare.com"
                        // The fallback host is probed on port 80, while a profile SNI host is
                        // probed on 443.
                        val targetPort = if (targetHost == "cp.cloudflare.com") 80 else 443

                        var socket: java.net.Socket? = null
                        try {
                            socket = java.net.Socket()
                            socket.connect(java.net.InetSocketAddress("127.0.0.1", port), socksTimeout)
                            socket.soTimeout = socksTimeout
                            val out = socket.getOutputStream()
                            val inp = socket.getInputStream()
                            // SOCKS5 greeting: version 5, one method offered, no authentication.
                            // The proxy must reply 5, 0.
                            out.write(byteArrayOf(0x05, 0x01, 0x00))
                            out.flush()
                            val auth = ByteArray(2)
                            // A single read must return both bytes, so a split reply fails the
                            // greeting.
                            if (inp.read(auth) == 2 && auth[0] == 5.toByte() && auth[1] == 0.toByte()) {
                                val hostBytes = targetHost.toByteArray(java.nio.charset.StandardCharsets.US_ASCII)
                                // The CONNECT request is laid out as version, CONNECT command,
                                // reserved byte, domain address type, length byte, host, then a
                                // big-endian port. With "cp.cloudflare.com" (17 bytes) it is 24
                                // bytes, and port 80 becomes 0x00, 0x50.
                                val req = ByteArray(7 + hostBytes.size)
                                req[0] = 0x05; req[1] = 0x01; req[2] = 0x00; req[3] = 0x03
                                req[4] = hostBytes.size.toByte()
                                System.arraycopy(hostBytes, 0, req, 5, hostBytes.size)
                                req[5 + hostBytes.size] = (targetPort shr 8).toByte()
                                req[6 + hostBytes.size] = (targetPort and 0xFF).toByte()
                                out.write(req)
                                out.flush()
                                val header = ByteArray(4)
                                var got = 0
                                // The loop collects a header that arrives in pieces and stops
                                // early on end of stream.
                                while (got < 4) {
                                    val n = inp.read(header, got, 4 - got)
                                    if (n < 0) break
                                    got += n
                                }
                                // a reply header cut short by the proxy counts as a failed tunnel
                                if (got == 4) {
                                    if (header[0] == 0x05.toByte() && header[1] == 0x00.toByte()) {
                                        val atyp = header[3].toInt()
                                        // The bound address length comes from ATYP: 4 for IPv4, 16
                                        // for IPv6, a length byte for a domain. An unknown type,
                                        // or end of stream on the domain length, gives a negative
                                        // value, leaving tunnelOk false with no log.
                                        val addrLen = when (atyp) {
                                            0x01 -> 4; 0x04 -> 16
                                            0x03 -> inp.read()
                                            else -> -1
                                        }
                                        if (addrLen >= 0) {
                                            // Two more bytes are skipped for the bound port, so
                                            // the reply is fully consumed before data is sent.
                                            val skip = addrLen + 2
                                            val discard = ByteArray(skip)
                                            var skipped = 0
                                            while (skipped < skip) {
                                                val n = inp.read(discard, skipped, skip - skipped)
                                                if (n < 0) break
                                                skipped += n
                                            }
                                            if (skipped == skip) {
                                                // CONNECT succeeded. Now, do a simple write/read test to verify the bridge is actually alive!
                                                val dummyReq = "HEAD / HTTP/1.1\r\nHost: $targetHost\r\nConnection: close\r\n\r\n".toByteArray(java.nio.charset.StandardCharsets.US_ASCII)
                                                out.write(dummyReq)
                                                out.flush()
                                                // Only the first response byte is read, and its
                                                // content is not checked. Any byte proves data came
                                                // back through the tunnel.
                                                val firstByte = inp.read()
                                                if (firstByte != -1) {
                                                    tunnelOk = true
                                                } else {
                                                    tunnelOk = false
                                                    Log.v("VpnService", "SOCKS5 tunnel check failed : HTTP response is empty")
                                                }
                                            }
                                        }
                                    } else {
                                        Log.v("VpnService", "SOCKS5 CONNECT failed (port $port, REP=${header[1].toInt()})")
                                    }
                                }
                            } else {
                                Log.v("VpnService", "SOCKS5 greeting failed (port $port)")
                            }
                        } catch (e: Exception) {
                            // Any exception, including a connect or read timeout, leaves tunnelOk
                            // false.
                            Log.v("VpnService", "Tunnel check (port $port -> connectivitycheck.gstatic.com:80) failed: ${e.message}")
                        } finally {
                            // Errors on close are ignored, so cleanup cannot turn a passed probe
                            // into a thrown exception.
                            try { socket?.close() } catch (_: Exception) {}
                        }
                    }
                }
                
                Log.v("VpnService", "Connection check: physicalOk=$physicalOk, tunnelOk=$tunnelOk")
                // Both results go to the main thread together, including when the SSH or engine
                // check failed early.
                service.mainHandler.post(TunnelHealthCheck(tunnelOk, service, physicalOk))
            }
            else -> {
                // Any kind other than 0, 1 or 2 behaves the same as kind 0.
                val switchListener = target as SwitchListener
                switchListener.listener.onToggle(flag)
            }
        }
    }
}

/*
 * Gathers network diagnostics and resets mobile connectivity from one stateless object. checkHost
 * resolves, TLS-probes, CDN-scans or sends an HTTP request to a target. It streams each result
 * line through postLog onto the main thread and posts its completion callback last. The DNS,
 * local-address, root, assistant and airplane-mode helpers are independent lookups that return
 * plain values. toggleAirplaneMode and runNetworkReset try escalating routes in a fixed order and
 * return a string naming the route that worked, or asking the user to act; several methods block
 * on network or child processes, so callers should run them off the main thread.
 */
package com.selvino.fp_vpn_pro

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import util.TextHelper
import app.dispatch.TaskRunner as DialogRunnable
import java.io.DataOutputStream
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Proxy
import java.net.URI
import java.net.URL
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

object NetworkToolsHelper {

    @JvmField val THREAD_POOL: ExecutorService = Executors.newFixedThreadPool(8)
    /**
     * Handler bound to the main looper, so log lines and completion callbacks posted here run on
     * the UI thread in the order they were posted.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Fixed list of IPv4 address strings, kept as written; getSystemDnsServers does not fall back
     * to it and uses its own two-entry default instead.
     */
    val DEFAULT_DNS_SERVERS = listOf(
        "1.1.1.1", "1.0.0.1", "8.8.8.8", "8.8.4.4", "9.9.9.9", "149.112.112.112",
        "208.67.222.222", "208.67.220.220", "94.140.14.14", "94.140.15.15",
        "45.90.28.0", "45.90.30.0", "185.228.168.9", "185.228.169.9",
        "76.76.2.0", "76.76.10.0", "4.2.2.1", "4.2.2.2", "4.2.2.3",
        "4.2.2.4", "4.2.2.5", "4.2.2.6", "129.250.35.250", "129.250.35.251",
        "77.88.8.8", "77.88.8.1", "84.200.69.80", "84.200.70.40",
        "195.46.39.39", "195.46.39.40", "216.146.35.35", "216.146.36.36",
        "1.1.1.2", "1.0.0.2", "1.1.1.3", "1.0.0.3", "185.228.168.10",
        "185.228.168.168", "76.76.19.19", "64.6.64.6", "64.6.65.6",
        "156.154.70.1", "156.154.71.1", "198.101.242.72", "23.253.163.53",
        "109.69.8.51", "193.110.81.0", "185.150.99.255", "8.26.56.26",
        "8.20.247.20", "74.82.42.42", "91.239.100.100", "89.233.43.71",
        "196.28.240.2", "196.28.240.3", "196.207.240.1", "196.207.240.2",
        "213.136.2.12", "196.11.240.2", "196.11.240.6", "196.44.160.2",
        "196.44.160.3", "41.206.16.2", "41.206.16.3", "41.207.16.2",
        "41.207.16.3", "197.239.0.2", "41.203.208.2", "41.223.40.2",
        "41.223.40.3", "197.239.4.2", "196.201.214.165", "196.201.214.166",
        "196.43.1.13", "196.43.1.14", "196.25.1.1", "195.246.33.20",
        "195.246.33.21", "212.217.0.1", "212.217.0.12", "193.194.78.82",
        "193.194.78.83", "192.160.1.1", "192.160.1.2", "195.24.200.2",
        "195.24.200.3", "195.24.192.2", "195.24.192.3", "41.207.192.2",
        "41.216.0.2", "195.24.212.2", "195.24.208.2", "41.222.160.2",
        "41.202.160.2", "213.55.96.2", "213.55.96.3", "196.32.224.2",
        "196.46.224.2", "10.0.0.1", "192.168.1.1", "192.168.0.1"
    )

    /**
     * Wraps the message in a ServiceTaskRunner together with the callback and posts it to the main
     * thread, so checkHost can report from a worker thread; lines reach the callback in call
     * order.
     */
    fun postLog(log: LogLineCallback, message: String) {
        mainHandler.post(ServiceTaskRunner(log, 6, message))
    }

    /**
     * Runs one diagnostic against url, chosen by checkType: "IP Address", "SNI Info", "CDN
     * Finder", or anything else for an HTTP request using method and the optional host:port
     * proxyText. It does blocking DNS, socket and HTTP work, so it must not run on the main
     * thread, where Android rejects network access. Any exception ends the check with a single
     * "Error checking host" line, and onDone is posted afterwards in every case.
     */
    fun checkHost(
        url: String,
        checkType: String,
        method: String,
        proxyText: String?,
        onDone: UiActionFunction,
        log: LogLineCallback
    ) {
        var cleanedUrl = url.trim()
        if (!cleanedUrl.startsWith("http://") && !cleanedUrl.startsWith("https://")) {
            cleanedUrl = "https://$cleanedUrl"
        }

        try {
            val uri = URI(cleanedUrl)
            // URI reports a null host when the authority is not a valid server name, for example
            // one containing an underscore; the whole string is then used as the hostname and
            // usually fails to resolve.
            val hostname = uri.host ?: cleanedUrl
            val port = if (uri.port != -1) uri.port else if (cleanedUrl.startsWith("https")) 443 else 80
            
            when (checkType) {
                "IP Address" -> {
                    postLog(log, "Resolving IP addresses for $hostname...")
                    // Returns every address the resolver has for the name, IPv4 and IPv6 alike; an
                    // unknown host throws and is reported by the outer catch.
                    val addresses = InetAddress.getAllByName(hostname)
                    postLog(log, "Found ${addresses.size} IP address(es) for $hostname:")
                    for (addr in addresses) {
                        postLog(log, " - ${addr.hostAddress}")
                    }
                }

                "SNI Info" -> {
                    postLog(log, "Setting SNI hostname ($hostname)")
                    val sslFactory = SSLSocketFactory.getDefault() as SSLSocketFactory
                    // createSocket connects immediately, so a refused or unreachable port throws
                    // here, before the read timeout is set, and goes straight to the outer catch.
                    val sslSocket = sslFactory.createSocket(hostname, port) as SSLSocket
                    // A failed handshake closes the socket before rethrowing so the connection is
                    // not leaked; soTimeout caps each handshake read at 5000 ms.
                    try {
                        sslSocket.soTimeout = 5000
                        sslSocket.startHandshake()
                    } catch (e: Exception) {
                        sslSocket.close()
                        throw e
                    }
                    val session = sslSocket.session
                    
                    val protocol = session.protocol ?: "Unknown"
                    val cipher = session.cipherSuite ?: "Unknown"
                    
                    postLog(log, "Established $protocol connection with $hostname:$port using $cipher")
                    postLog(log, "Using protocol: $protocol")
                    postLog(log, "Using cipher : $cipher")
                    
                    // peerCertificates throws when the peer was not verified; that case is logged
                    // as unavailable rather than aborting, so the protocol and cipher lines above
                    // still stand.
                    try {
                        val certs = session.peerCertificates
                        postLog(log, "Certificates count: ${certs.size}")
                    } catch (e: Exception) {
                        postLog(log, "Certificates info unavailable")
                    }
                    postLog(log, "\n*****")
                    sslSocket.close()
                }

                "CDN Finder" -> {
                    postLog(log, "Analyzing CDN network for $hostname...")
                    postLog(log, "Website CDN: $cleanedUrl")
                    postLog(log, "Connecting...")
                    postLog(log, "$cleanedUrl - Direct")
                    postLog(log, "Processing..." + cleanedUrl)

                    val hostnamesToScan = arrayListOf(hostname)
                    if (hostname.startsWith("m.") || hostname.startsWith("www.")) {
                        val baseDomain = hostname.substringAfter(".")
                        hostnamesToScan.add("www.$baseDomain")
                        hostnamesToScan.add("location-sg.$baseDomain")
                        // Uses only the first label of the base domain plus "cdn.com": for
                        // "example.com" this builds "sf-i18n-resources.examplecdn.com".
                        hostnamesToScan.add("sf-i18n-resources.${baseDomain.substringBefore(".")}cdn.com")
                        hostnamesToScan.add("starling-sg.$baseDomain")
                        hostnamesToScan.add("webcast.$baseDomain")
                        hostnamesToScan.add("mcs-sg.$baseDomain")
                        hostnamesToScan.add("t.$baseDomain")
                        hostnamesToScan.add("libraweb-sg.$baseDomain")
                    }

                    // Each name is resolved and reported on its own; failures are swallowed per
                    // name, so a name that does not resolve produces no output and the loop
                    // carries on.
                    for (hostToScan in hostnamesToScan) {
                        try {
                            val addrs = InetAddress.getAllByName(hostToScan)
                            try {
                                // canonicalHostName does a reverse lookup on the first address
                                // only and returns the IP text when no name is found; then no
                                // pattern matches and the label stays "Direct Origin".
                                val canonicalName = addrs[0].canonicalHostName.lowercase()
                                var cdnName = "Direct Origin"
                                
                                try {
                                    val lowercaseHost = hostToScan.lowercase()
                                    // Branches are tested top to bottom and the first match wins;
                                    // only this first branch also looks at the queried hostname,
                                    // so a host whose name contains that literal is labelled here
                                    // whatever its reverse name says.
                                    if (canonicalName.contains("akamai") || canonicalName.contains("edgekey") || canonicalName.contains("edgesuite") || canonicalName.contains("tiktokcdn") || lowercaseHost.contains("tiktok")) {
                                        cdnName = "Akamai"
                                    } else if (canonicalName.contains("cloudflare") || canonicalName.contains("cdn77")) {
                                        cdnName = "Cloudflare"
                                    } else if (canonicalName.contains("cloudfront")) {
                                        cdnName = "Amazon CloudFront"
                                    } else if (canonicalName.contains("fastly")) {
                                        cdnName = "Fastly"
                                    } else if (canonicalName.contains("incapsula") || canonicalName.contains("imperva")) {
                                        cdnName = "Imperva Incapsula"
                                    }
                                    
                                    // All resolved addresses are listed, comma-separated, on the
                                    // line after the label.
                                    val ipsStr = addrs.joinToString { it.hostAddress }
                                    postLog(log, "Hostname: $hostToScan ($cdnName)")
                                    postLog(log, "$ipsStr;")
                                } catch (e: Exception) {
                                    // inner block fail silently
                                }
                            } catch (e: Exception) {
                                // inner block fail silently
                            }
                        } catch (e: Exception) {
                            // skip outer resolution error
                        }
                    }
                }

                else -> {
                    postLog(log, "$method - URL: $cleanedUrl")
                    var proxyObj = Proxy.NO_PROXY
                    if (proxyText != null && !proxyText.isBlank() && proxyText.contains(":")) {
                        val parts = proxyText.split(":")
                        val host = parts[0].trim()
                        val pId = parts[1].trim().toIntOrNull() ?: 8080
                        postLog(log, "$cleanedUrl - Proxy ($host:$pId)")
                        proxyObj = Proxy(Proxy.Type.HTTP, InetSocketAddress(host, pId))
                    } else {
                        postLog(log, "$cleanedUrl - Direct")
                    }

                    val connection = URL(cleanedUrl).openConnection(proxyObj) as HttpURLConnection
                    connection.requestMethod = method
                    connection.connectTimeout = 5000
                    connection.readTimeout = 5000
                    // Redirects are not followed, so a 3xx response is reported with its own
                    // status and Location header rather than the final page's; 5000 ms bounds both
                    // connecting and reading.
                    connection.instanceFollowRedirects = false
                    
                    // Reading responseCode sends the request and waits for the status line; an
                    // unsupported method name makes requestMethod throw earlier, and either
                    // failure lands in the outer catch.
                    val code = connection.responseCode
                    val msg = connection.responseMessage
                    postLog(log, "HTTP/1.1 $code $msg")
                    
                    val headers = connection.headerFields
                    // headerFields keys the status line under null; those entries are skipped
                    // because the status was already logged. Repeated headers are joined with ",
                    // ".
                    for ((key, vals) in headers) {
                        if (key != null) {
                            val valsStr = vals.joinToString(", ")
                            postLog(log, "$key: $valsStr")
                        }
                    }
                    connection.disconnect()
                }
            }
        } catch (e: Exception) {
            // Prefers the localized message and falls back to the plain one; if both are null the
            // line ends with "null".
            val eMsg = e.localizedMessage ?: e.message
            postLog(log, "Error checking host: $eMsg")
        } finally {
            // Posted from finally so the caller's completion runnable follows every outcome, and
            // after all of this check's log lines since they share the main handler's queue.
            mainHandler.post(DialogRunnable(15, onDone))
        }
    }

    fun getSystemDnsServers(context: Context): ArrayList<String> {
        val dnsList = ArrayList<String>()
        try {
            // Each step can yield null (no connectivity service, no active network, no link
            // properties), and any null just leaves this source empty.
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (cm != null) {
                val activeNetwork = cm.activeNetwork
                if (activeNetwork != null) {
                    val linkProps = cm.getLinkProperties(activeNetwork)
                    if (linkProps != null) {
                        val dnsObjs = linkProps.dnsServers
                        if (dnsObjs != null) {
                            for (addr in dnsObjs) {
                                val ip = addr.hostAddress
                                // IPv6 servers are kept as well, in text form; the contains check
                                // keeps only the first occurrence of each address.
                                if (ip != null && ip.isNotEmpty() && ip != "0.0.0.0" && !dnsList.contains(ip)) {
                                    dnsList.add(ip)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            val eMsg = e.message
            TextHelper.logError("Error fetching active DNS: ", eMsg, "NetworkToolsHelper")
        }

        try {
            // System.getProperty returns null for a missing key, which is skipped like an empty
            // value.
            val dns1 = System.getProperty("net.dns1")
            if (dns1 != null && dns1.isNotEmpty() && dns1 != "0.0.0.0" && !dnsList.contains(dns1)) {
                dnsList.add(dns1)
            }
            val dns2 = System.getProperty("net.dns2")
            if (dns2 != null && dns2.isNotEmpty() && dns2 != "0.0.0.0" && !dnsList.contains(dns2)) {
                dnsList.add(dns2)
            }
        } catch (e: Exception) {
            // ignore
        }

        // Only when both sources yielded nothing are two fixed addresses used, so the caller
        // always gets at least one entry.
        if (dnsList.isEmpty()) {
            dnsList.add("1.1.1.1")
            dnsList.add("8.8.8.8")
        }

        return dnsList
    }

    /**
     * Looks only for an su binary or Superuser package at fixed paths; the first existing path
     * returns true. File.exists is also false when a path is present but not visible to the app.
     */
    @JvmStatic fun isRooted(): Boolean {
        val paths = arrayOf(
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
            "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"
        )
        for (path in paths) {
            if (File(path).exists()) {
                return true
            }
        }
        return false
    }

    /**
     * True only when the secure "assistant" setting names a component of this same package, i.e.
     * this app is the selected assistant; a missing, empty or unparsable value, or any exception
     * while reading, gives false.
     */
    @JvmStatic fun isAssistantActive(context: Context): Boolean {
        try {
            val assistant = Settings.Secure.getString(context.contentResolver, "assistant")
            if (assistant != null && assistant.isNotEmpty()) {
                val cn = ComponentName.unflattenFromString(assistant)
                // unflattenFromString returns null for text without a "/" separator, and the safe
                // call then compares null with the package name, which is false.
                if (cn?.getPackageName() == context.packageName) return true
            }
        } catch (e: Exception) {}
        return false
    }

    /**
     * Returns the first usable IPv4 address of an up, non-loopback interface whose name fits
     * targetType, or an empty string when none fits or listing fails. Interface order comes from
     * the system, so with several candidates the first one listed wins. A targetType other than
     * "mobile" or "wifi" applies no name filter.
     */
    @JvmStatic fun getLocalIpAddress(targetType: String): String {
        try {
            // getNetworkInterfaces can return null when the device has no interfaces, which gives
            // the empty result.
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return ""
            for (ni in Collections.list(interfaces)) {
                if (!ni.isUp || ni.isLoopback()) continue
                
                // Lowercasing once here is why the prefix checks below can be case-sensitive.
                val name = ni.getName().lowercase()
                var isExcluded = false
                
                // Mobile excludes every name starting with a listed prefix, so "wlan0" or "tun0"
                // is skipped while a name like "rmnet_data0" stays a candidate.
                if (targetType == "mobile") {
                    if (name.startsWith("wlan", ignoreCase = false) || 
                        name.startsWith("rndis", ignoreCase = false) || 
                        name.startsWith("usb", ignoreCase = false) || 
                        name.startsWith("ncm", ignoreCase = false) || 
                        name.startsWith("tun", ignoreCase = false) || 
                        name.startsWith("tap", ignoreCase = false) || 
                        name.startsWith("dummy", ignoreCase = false) || 
                        name.startsWith("lo", ignoreCase = false) || 
                        name.startsWith("p2p", ignoreCase = false) || 
                        name.startsWith("ap", ignoreCase = false) || 
                        name.startsWith("swlan", ignoreCase = false) || 
                        name.startsWith("bt-pan", ignoreCase = false) || 
                        name.startsWith("bnep", ignoreCase = false)) {
                        isExcluded = true
                    }
                } else if (targetType == "wifi") {
                    // Wi-Fi keeps only names starting with wlan, tiwlan or eth, and still drops
                    // ap, swlan and p2p names: "wlan0" passes, "rmnet_data0" and "ap0" are
                    // excluded.
                    if (!(name.startsWith("wlan", ignoreCase = false) || 
                          name.startsWith("tiwlan", ignoreCase = false) || 
                          name.startsWith("eth", ignoreCase = false)) || 
                        name.startsWith("ap", ignoreCase = false) || 
                        name.startsWith("swlan", ignoreCase = false) || 
                        name.startsWith("p2p", ignoreCase = false)) {
                        isExcluded = true
                    }
                }
                
                if (isExcluded) continue
                
                val addrs = Collections.list(ni.getInetAddresses())
                for (addr in addrs) {
                    // IPv6 and loopback addresses are ignored; the remaining text is also checked
                    // against a fixed set of addresses that are never returned.
                    if (!addr.isLoopbackAddress && addr is Inet4Address) {
                        val ip = addr.getHostAddress() ?: ""
                        if (!ip.isBlank() && ip != "127.0.0.1" && ip != "0.0.0.0" && 
                            ip != "192.168.43.1" && ip != "192.168.44.1" && ip != "192.168.49.1" && ip != "192.168.50.1") {
                            return ip
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("NetworkToolsHelper", "Error getting local IP for $targetType: ${e.message}")
        }
        return ""
    }

    /**
     * Sends one fixed UDP query to port 53 of resolverIp and reports whether any reply longer than
     * the 12-byte DNS header arrives within timeout milliseconds. The reply's content is not
     * inspected, and a timeout of 0 means wait indefinitely.
     */
    @JvmStatic fun pingDnsResolver(timeout: Int, resolverIp: String): Boolean {
        var socket: DatagramSocket? = null
        return try {
            socket = DatagramSocket()
            socket.setSoTimeout(timeout)
            
            // Raw DNS query packet (TXT record, recursion desired)
            val queryData = byteArrayOf(
                0x12, 0x34, 0x01, 0x00, 0x00, 0x01, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x01, 0x74, 0x05, 0x64,
                0x6e, 0x73, 0x74, 0x74, 0x03, 0x6e, 0x65, 0x74,
                0x00, 0x00, 0x10, 0x00, 0x01
            )
            
            // resolverIp may also be a hostname, which this call resolves first; a bad value
            // throws and yields false.
            val targetAddr = InetAddress.getByName(resolverIp)
            val sendPacket = DatagramPacket(queryData, queryData.size, targetAddr, 53)
            socket.send(sendPacket)
            
            val recvBuffer = ByteArray(512)
            val recvPacket = DatagramPacket(recvBuffer, recvBuffer.size)
            // receive blocks until a datagram arrives or the socket timeout fires; a timeout
            // throws SocketTimeoutException and is reported as false.
            socket.receive(recvPacket)
            socket.close()
            
            recvPacket.length > 12
        } catch (e: Exception) {
            // The socket may still be open when send or receive fails, so it is closed here; it is
            // null only if creating it threw.
            socket?.close()
            false
        }
    }

    /**
     * Tries four routes in order and returns on the first success: "SUCCESS_ROOT", "SUCCESS_CMD",
     * "SUCCESS_SECURE_SETTINGS" or "SUCCESS_ASSISTANT"; otherwise "MANUAL_REQUIRED". The shell
     * routes block until the child process exits, and a non-zero exit code falls through to the
     * next route just like an exception.
     */
    @JvmStatic fun toggleAirplaneMode(context: Context, enable: Boolean): String {
        // 1. Method via Root
        if (isRooted()) {
            // Only attempted when an su binary is found at a known path; the command runs through
            // su -c so it gets root privileges.
            try {
                val cmdStr = if (enable) "enable" else "disable"
                val cmdArgs = arrayOf("su", "-c", "cmd connectivity airplane-mode $cmdStr")
                val process = Runtime.getRuntime().exec(cmdArgs)
                if (process.waitFor() == 0) return "SUCCESS_ROOT"
            } catch (e: Exception) {
                val eMsg = e.message
                TextHelper.logError("Root toggle failed: ", eMsg, "IPHunter")
            }
        }

        // 2. Method via cmd
        try {
            // Same command without su, run as the app's own user; it succeeds only where that user
            // may change airplane mode.
            val cmdStr = if (enable) "enable" else "disable"
            val cmdArgs = arrayOf("cmd", "connectivity", "airplane-mode", cmdStr)
            val process = Runtime.getRuntime().exec(cmdArgs)
            if (process.waitFor() == 0) return "SUCCESS_CMD"
        } catch (e: Exception) {
            val eMsg = e.message
            TextHelper.logError("Cmd connectivity failed: ", eMsg, "IPHunter")
        }

        // 3. Method via WRITE_SECURE_SETTINGS permission
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_SECURE_SETTINGS) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // Needs WRITE_SECURE_SETTINGS granted to the app; it writes the global flag and then
            // broadcasts the change with a "state" extra.
            try {
                Settings.Global.putInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, if (enable) 1 else 0)
                val intent = android.content.Intent(android.content.Intent.ACTION_AIRPLANE_MODE_CHANGED)
                intent.putExtra("state", enable)
                context.sendBroadcast(intent)
                return "SUCCESS_SECURE_SETTINGS"
            } catch (e: Exception) {
                val eMsg = e.message
                TextHelper.logError("Secure settings toggle failed: ", eMsg, "IPHunter")
            }
        }
        
        // 4. Method via Assistant service launch
        if (isAssistantActive(context)) {
            // Reached only when this app is the active assistant: the enabled flag and the
            // "enable_airplane" bundle carry the requested state to FpVoiceInteractionService.
            // "SUCCESS_ASSISTANT" means a session or voice-command activity was started, not that
            // airplane mode has already changed.
            FpVoiceInteractionService.enabled = enable
            val bundle = android.os.Bundle()
            bundle.putBoolean("enable_airplane", enable)
            val service = FpVoiceInteractionService.instance
            android.util.Log.d("FpVoiceService", "requestToggleAirplaneMode called: serviceIsNotNull=${service != null}, enable=$enable")
            if (service != null) {
                try {
                    service.showSession(bundle, 0)
                    android.util.Log.d("FpVoiceService", "showSession successfully invoked on service instance for enable=$enable")
                } catch (e: Exception) {
                    android.util.Log.e("FpVoiceService", "showSession exception: ${e.message}", e)
                    return "MANUAL_REQUIRED"
                }
            } else {
                android.util.Log.w("FpVoiceService", "service instance is NULL! Launching system assist intent fallback")
                try {
                    // Without a running service instance a voice-command activity is launched
                    // instead; FLAG_ACTIVITY_NEW_TASK is needed because context may not be an
                    // Activity.
                    val intent = android.content.Intent(android.content.Intent.ACTION_VOICE_COMMAND)
                    intent.putExtra("enable_airplane", enable)
                    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    android.util.Log.e("FpVoiceService", "assist intent fallback error: ${e.message}", e)
                    return "MANUAL_REQUIRED"
                }
            }
            return "SUCCESS_ASSISTANT"
        }

        return "MANUAL_REQUIRED"
    }

    /**
     * Runs a root shell script chosen by mode: "rat" cycles the preferred network type through
     * three values with pauses, "fast" toggles airplane mode with a 1.2 s pause, and any other
     * mode toggles it with a 3.5 s pause and then restarts mobile data. On a zero exit it returns
     * a French status line naming the action; otherwise "radio" and "apn" try to open a radio
     * settings screen and the rest return a French instruction to toggle airplane mode by hand.
     */
    @JvmStatic fun runNetworkReset(context: Context, mode: String): String {
        try {
            // Commands are fed to su through its standard input, one per line, so they run in
            // sequence in one root shell; each settings write sets the same value as the cmd call
            // before it.
            val process = Runtime.getRuntime().exec("su")
            val os = DataOutputStream(process.outputStream)
            if (mode == "rat") {
                os.writeBytes("cmd phone set-preferred-network-type 9\n")
                os.writeBytes("settings put global preferred_network_mode 9\n")
                os.writeBytes("sleep 2.0\n")
                os.writeBytes("cmd phone set-preferred-network-type 26\n")
                os.writeBytes("settings put global preferred_network_mode 26\n")
                os.writeBytes("sleep 1.5\n")
                os.writeBytes("cmd phone set-preferred-network-type 11\n")
                os.writeBytes("settings put global preferred_network_mode 11\n")
                os.writeBytes("sleep 1.0\n")
            } else if (mode == "fast") {
                os.writeBytes("cmd connectivity airplane-mode enable\n")
                os.writeBytes("settings put global airplane_mode_on 1\n")
                os.writeBytes("am broadcast -a android.intent.action.AIRPLANE_MODE --ez state true\n")
                os.writeBytes("sleep 1.2\n")
                os.writeBytes("cmd connectivity airplane-mode disable\n")
                os.writeBytes("settings put global airplane_mode_on 0\n")
                os.writeBytes("am broadcast -a android.intent.action.AIRPLANE_MODE --ez state false\n")
            } else {
                // Used for every mode other than "rat" and "fast", including "radio" and "apn",
                // which reach their screen fallback only when this script fails.
                os.writeBytes("cmd connectivity airplane-mode enable\n")
                os.writeBytes("settings put global airplane_mode_on 1\n")
                os.writeBytes("am broadcast -a android.intent.action.AIRPLANE_MODE --ez state true\n")
                os.writeBytes("sleep 3.5\n")
                os.writeBytes("cmd connectivity airplane-mode disable\n")
                os.writeBytes("settings put global airplane_mode_on 0\n")
                os.writeBytes("am broadcast -a android.intent.action.AIRPLANE_MODE --ez state false\n")
                os.writeBytes("svc data disable\n")
                os.writeBytes("sleep 0.5\n")
                os.writeBytes("svc data enable\n")
            }
            // exit ends the shell after the last command; without it the shell would keep waiting
            // for input and waitFor below would not return.
            os.writeBytes("exit\n")
            os.flush()
            // A non-zero exit, or exec throwing because su is absent, falls through to the
            // non-root handling below.
            if (process.waitFor() == 0) {
                return when (mode) {
                    "rat" -> "Bascule 4G/3G effectuée (Root SU)"
                    "fast" -> "Reset Avion Rapide (Root SU)"
                    else -> "Purge Bail CGNAT 3.5s effectuée (Root SU)"
                }
            }
        } catch (e: Exception) {
            val eMsg = e.message
            TextHelper.logError("SU execution failed: ", eMsg, "IPHunter")
        }

        if (mode == "radio" || mode == "apn") {
            val radioClass = "com.android.phone.settings.RadioInfo"
            // Candidate screens tried in this order; an intent whose target is missing or not
            // exported throws on startActivity and the next one is tried.
            val intents = listOf(
                Intent().setClassName("com.android.phone", radioClass),
                Intent().setComponent(ComponentName("com.android.settings", "com.android.settings.Settings\$TestingSettingsActivity")),
                Intent().setComponent(ComponentName("com.android.settings", "com.android.settings.RadioInfo")),
                Intent().setComponent(ComponentName("com.samsung.android.app.telephonyui", "com.samsung.android.app.telephonyui.netsettings.BandSelection")),
                Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://4636")),
                Intent(Intent.ACTION_MAIN).setClassName("com.android.phone", "com.android.phone.MobileNetworkSettings")
            )
            // NEW_TASK is added because context may not be an Activity; the first intent that
            // starts returns the French opening message, and if all throw a French failure message
            // is returned.
            for (int in intents) {
                try {
                    int.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(int)
                    return "Ouverture du menu Radio (*#*#4636#*#*)..."
                } catch (e: Exception) {}
            }
            return "Échec de l'ouverture du menu Radio"
        } else {
            // Without root, every other mode returns a French prompt to toggle airplane mode from
            // the notification shade; only the pause in the text differs between "fast" and the
            // rest.
            return if (mode == "fast") {
                "⚠️ Activez puis désactivez le Mode Avion ✈️ via le rideau de notification (pause 1.5s)..."
            } else {
                "⚠️ Activez puis désactivez le Mode Avion ✈️ via le rideau de notification (pause 3.5s)..."
            }
        }
    }

    /**
     * Reads the global airplane flag, treating a missing value as off; any non-zero value counts
     * as on and any failure as off.
     */
    @JvmStatic fun isAirplaneModeOn(context: Context): Boolean {
        try {
            val state = Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0)
            return state != 0
        } catch (e: Exception) {
            return false
        }
    }
}

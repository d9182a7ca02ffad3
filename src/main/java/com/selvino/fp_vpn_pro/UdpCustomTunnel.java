package com.selvino.fp_vpn_pro;

import android.util.Log;

import kotlin.jvm.functions.Function2;

/**
 * The UDP custom tunnel: runs the UDP custom client (nativeLibraryDir/libudp.so), which serves a
 * local port leading to the SSH server; the caller then opens SSH through 127.0.0.1:localPort.
 * The callback gets (true, "") once the port accepts connections, else (false, message).
 */
public final class UdpCustomTunnel {
    public volatile boolean running;
    public volatile Process process;

    public void start(VpnTunnelService service, String host, String portRange, int localPort, String username, String password, String sni, Function2 callback) {
        running = true;
        new Thread(() -> {
            try {
                String bin = service.getApplicationInfo().nativeLibraryDir + "/libudp.so";
                ProcessBuilder pb = new ProcessBuilder(bin, "--server", host + ":" + portRange, "--listen", "127.0.0.1:" + localPort, "--user", username, "--pass", password, "--sni", sni);
                pb.redirectErrorStream(true);
                Process started = pb.start();
                process = started;
                new Thread(new ServiceTaskRunner(started, 5, this)).start();
                Log.i("NativeUDP", "libudp.so started for " + host + ":" + portRange + " on 127.0.0.1:" + localPort);
                if (VpnTunnelService.waitForPort(localPort, 8000) && running) {
                    callback.invoke(true, "");
                } else if (running) {
                    stop();
                    callback.invoke(false, "libudp.so n'\u00e9coute pas sur le port " + localPort);
                }
            } catch (Exception e) {
                Log.e("NativeUDP", "libudp.so failed: " + e.getMessage());
                if (running) {
                    running = false;
                    callback.invoke(false, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    public void stop() {
        running = false;
        Process current = process;
        if (current != null) {
            current.destroy();
            process = null;
        }
    }
}

package com.selvino.fp_vpn_pro;

import java.net.InetAddress;
import java.util.concurrent.Callable;

public final class HostResolver implements Callable {
    public final int mode;
    public final String host;

    public HostResolver(String host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    // Resolves the host to its IP address, or returns null when resolution fails
    @Override
    public final Object call() {
        String address = null;
        // Both modes perform the same lookup. The result may be an IPv4 or an IPv6 literal, and
        // the call blocks while DNS resolves.
        switch (this.mode) {
            case 0:
                try {
                    address = InetAddress.getByName(this.host).getHostAddress();
                } catch (Exception e) {
                }
                return address;
            default:
                try {
                    address = InetAddress.getByName(this.host).getHostAddress();
                } catch (Exception e) {
                }
                return address;
        }
    }
}

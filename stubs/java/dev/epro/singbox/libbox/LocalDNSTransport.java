// Stand-in for sing-box libbox (dev.epro.singbox.libbox), which no registry serves: only the members the app calls.
package dev.epro.singbox.libbox;

public interface LocalDNSTransport {
}

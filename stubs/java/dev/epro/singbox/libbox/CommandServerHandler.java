// Stand-in for sing-box libbox (dev.epro.singbox.libbox), which no registry serves: only the members the app calls.
package dev.epro.singbox.libbox;

public interface CommandServerHandler {
    void serviceReload() throws Exception;

    void serviceStop() throws Exception;

    void writeDebugMessage(String message);

    SystemProxyStatus getSystemProxyStatus() throws Exception;

    void setSystemProxyEnabled(boolean enabled) throws Exception;
}

// Stand-in for sing-box libbox (dev.epro.singbox.libbox), which no registry serves: only the members the app calls.
package dev.epro.singbox.libbox;

public interface PlatformInterface {
    int openTun(TunOptions options) throws Exception;

    LocalDNSTransport localDNSTransport();

    boolean usePlatformAutoDetectInterfaceControl();

    void autoDetectInterfaceControl(int fd) throws Exception;

    void sendNotification(Notification notification) throws Exception;

    void startDefaultInterfaceMonitor(InterfaceUpdateListener listener) throws Exception;

    void closeDefaultInterfaceMonitor(InterfaceUpdateListener listener) throws Exception;

    NetworkInterfaceIterator getInterfaces() throws Exception;

    boolean underNetworkExtension();

    boolean includeAllNetworks();

    StringIterator systemCertificates();

    ConnectionOwner findConnectionOwner(int ipProtocol, String sourceAddress, int sourcePort, String destinationAddress, int destinationPort) throws Exception;

    boolean useProcFS();

    WIFIState readWIFIState();

    void clearDNSCache();
}

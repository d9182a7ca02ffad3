// Stand-in for sing-box libbox (dev.epro.singbox.libbox), which no registry serves: only the members the app calls.
package dev.epro.singbox.libbox;

/** The tun inbound settings handed to PlatformInterface.openTun. */
public final class TunOptions {
    private final java.util.List<RoutePrefix> inet4Address;

    public TunOptions(java.util.List<RoutePrefix> inet4Address) {
        this.inet4Address = inet4Address;
    }

    public RoutePrefixIterator getInet4Address() {
        final java.util.Iterator<RoutePrefix> it = inet4Address.iterator();
        return new RoutePrefixIterator() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public RoutePrefix next() {
                return it.next();
            }
        };
    }
}

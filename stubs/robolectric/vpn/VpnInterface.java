// Stand-in for the device's VPN interface, which the JVM has not: Robolectric shadows of VpnService.Builder
// and of ParcelFileDescriptor's raw descriptors (registered in src/test/resources/robolectric.properties),
// only the members the app calls.
package vpn;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class VpnInterface {
    private VpnInterface() {
    }

    /**
     * Addresses, routes, DNS servers and app filters are taken as given; establish() hands back a
     * descriptor on /dev/null (the interface carries no packets).
     */
    @Implements(VpnService.Builder.class)
    public static class Builder {
        @RealObject
        private VpnService.Builder builder;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addAllowedApplication(String packageName) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addDisallowedApplication(String packageName) {
            return builder;
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws Exception {
            return ParcelFileDescriptor.open(new File("/dev/null"), ParcelFileDescriptor.MODE_READ_WRITE);
        }
    }

    /** A detached descriptor stays open until adoptFd takes it back (Robolectric has neither call). */
    @Implements(ParcelFileDescriptor.class)
    public static class Descriptor extends ShadowParcelFileDescriptor {
        private static final Map<Integer, ParcelFileDescriptor> detached = new ConcurrentHashMap<>();
        @RealObject
        private ParcelFileDescriptor descriptor;

        @Implementation
        protected int detachFd() {
            // Robolectric's dup() leaves getFd() unset; the number is read from the descriptor itself
            int fd = ReflectionHelpers.getField(descriptor.getFileDescriptor(), "fd");
            detached.put(fd, descriptor);
            return fd;
        }

        @Implementation
        protected static ParcelFileDescriptor adoptFd(int fd) {
            return detached.remove(fd);
        }
    }
}

/*
 * Holds four untyped object slots whose meaning is set by whichever constructor builds the
 * instance, and groups several roles over them. Built from a VpnTunnelService, it bridges the
 * libbox core. startEngine runs libbox setup once per process, starts a command server that uses
 * this object as platform and handler, and loads the config. The core then calls openTun to build
 * the Android TUN interface, and stopEngine tears everything down. Other constructors reuse the
 * same slots for an auth callback, an animation cancel listener, a fragment store, an action-mode
 * adapter, an emoji metadata lookup and a queue of asynchronous calls; each method casts the slots
 * to the types its role expects.
 */
package app.engine;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.emoji2.text.MetadataRepoNode;
import androidx.emoji2.text.EmojiMetadata;
import app.fragment.Fragment;
import androidx.fragment.app.FragmentManager;
import app.fragment.FragmentManagerViewModel;
import app.fragment.FragmentStateManager;
import androidx.fragment.app.SpecialEffectsOperation;

import app.actionmode.ActionModeWrapper;
import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import app.config.MathUtils;
import app.emojiitem.EmojiMetadataItem;
import app.emojilist.EmojiMetadataList;
import androidx.core.internal.view.SupportMenu;
import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.core.os.CancellationSignal.OnCancelListener;
import androidx.core.util.Pools.SimplePool;
import androidx.core.internal.view.SupportMenuItem;
import util.TextHelper;
import app.xray.AsyncCall;
import app.xray.RealCall;

import com.selvino.fp_vpn_pro.ResultDeliveryTask;
import com.selvino.fp_vpn_pro.ConnectionParams;
import com.selvino.fp_vpn_pro.MainActivity;
import com.selvino.fp_vpn_pro.StatusMessageRunnable;
import com.selvino.fp_vpn_pro.VpnTunnelService;

import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import okhttp3.internal.Util;

public final class SingBoxEngine implements OnCancelListener, com.selvino.fp_vpn_pro.ApiClient$AuthCallback, dev.epro.singbox.libbox.PlatformInterface, dev.epro.singbox.libbox.CommandServerHandler {
    /**
     * Process-wide flag so that Libbox.setup runs only on the first startEngine call across all
     * instances. stopEngine never resets it, so options built on later calls, such as debug, are
     * not applied.
     */
    public static boolean libboxSetupDone = false;
    // Shared slots; what they hold depends on the constructor that built the instance.
    public Object commandServer;
    /**
     * In the tunnel role this is the VpnTunnelService. In other roles it is the callback,
     * activity, view, list or executor that the constructor or promoteAndExecute assigns.
     */
    public Object service;
    /**
     * In the tunnel role this is the ParcelFileDescriptor returned by establish. It is kept so
     * that a restart with preserveTun can hand the core a duplicate of the same interface.
     */
    public Object activeTunFd;
    /**
     * In the tunnel role this holds the raw descriptor numbers handed to the core. Each is a
     * detached duplicate that stopEngine must close; access is synchronized on the list itself.
     */
    public Object duplicatedFds;

    /**
     * Tunnel role: commandServer and activeTunFd stay null until startEngine and openTun fill
     * them.
     */
    public SingBoxEngine(VpnTunnelService service) {
        this.service = service;
        this.duplicatedFds = new java.util.ArrayList<Integer>();
    }

    /**
     * Must run before the core can call openTun. Any failure is logged and rethrown as an
     * Exception whose message carries a French display prefix, without a throws clause.
     */
    public void startEngine(String configJson, String workingDir) {
        Intrinsics.checkNotNullParameter(configJson, "configJson");
        try {
            android.util.Log.d("SingBoxEngine", "Initializing Sing-box setup...");
            VpnTunnelService tunnel = (VpnTunnelService) this.service;
            android.content.SharedPreferences prefs = tunnel.getSharedPreferences("fp_vpn_prefs", Context.MODE_PRIVATE);
            String logLevel = prefs.getString("global_loglevel", "etat");
            if (logLevel == null) logLevel = "etat";

            boolean debug = false;
            // The stored default "etat" becomes "warn" for setup, so only info, debug or trace
            // turn on debug mode.
            if (logLevel.equals("etat")) {
                logLevel = "warn";
            }
            debug = logLevel.equals("info") || logLevel.equals("debug") || logLevel.equals("trace");

            dev.epro.singbox.libbox.SetupOptions options = new dev.epro.singbox.libbox.SetupOptions();
            options.setBasePath(workingDir);
            options.setWorkingPath(new java.io.File(workingDir, "working").getAbsolutePath());
            options.setTempPath(new java.io.File(workingDir, "temp").getAbsolutePath());
            options.setFixAndroidStack(true);
            options.setCommandServerListenPort(0);
            options.setCommandServerSecret("");
            options.setLogMaxLines(1000);
            options.setDebug(debug);

            // The options built above take effect only here; on every later call they are
            // discarded.
            if (!libboxSetupDone) {
                dev.epro.singbox.libbox.Libbox.setup(options);
                libboxSetupDone = true;
                android.util.Log.v("SingBoxEngine", "Sing-box setup completed first time.");
            } else {
                android.util.Log.v("SingBoxEngine", "Sing-box setup already completed. Skipping setup call.");
            }

            // This instance is passed as both the platform interface and the handler, so the
            // core's TUN, socket-protect and logging requests come back to the methods below.
            this.commandServer = dev.epro.singbox.libbox.Libbox.newCommandServer(this, this);
            if (this.commandServer != null) {
                ((dev.epro.singbox.libbox.CommandServer) this.commandServer).start();
            }
            android.util.Log.d("SingBoxEngine", "Command server started. Loading config JSON...");

            dev.epro.singbox.libbox.OverrideOptions overrideOptions = new dev.epro.singbox.libbox.OverrideOptions();
            overrideOptions.setAutoRedirect(false);

            // Auto redirect is switched off in the overrides before the config is loaded into the
            // running server.
            if (this.commandServer != null) {
                ((dev.epro.singbox.libbox.CommandServer) this.commandServer).startOrReloadService(configJson, overrideOptions);
            }
            android.util.Log.d("SingBoxEngine", "Sing-box service started successfully!");
        } catch (Throwable e) {
            android.util.Log.e("SingBoxEngine", "Failed to start Sing-box engine: " + e.getMessage(), e);
            // sneakyThrow throws the wrapped exception itself, so this throw keyword never
            // completes; it only satisfies the compiler's flow check.
            throw sneakyThrow(new Exception(TextHelper.concat("Échec de connexion V2Ray/Xray : ", e.getMessage())));
        }
    }

    /**
     * Order matters. The service and then the server are closed first. Next, every duplicate
     * handed to the core is adopted and closed. Finally the original TUN descriptor is closed
     * unless preserveTun is true. With preserveTun the interface stays up, and the next openTun
     * returns a fresh duplicate of it instead of building a new one.
     */
    public void stopEngine(boolean preserveTun) {
        android.util.Log.d("SingBoxEngine", "Stopping Sing-box service... preserveTun=" + preserveTun);
        try {
            // Each close step has its own try, so a failure in one still lets the later steps run.
            if (this.commandServer != null) {
                ((dev.epro.singbox.libbox.CommandServer) this.commandServer).closeService();
            }
        } catch (Exception e) {
            TextHelper.logError("Error closing service: ", e.getMessage(), "SingBoxEngine");
        }
        try {
            if (this.commandServer != null) {
                ((dev.epro.singbox.libbox.CommandServer) this.commandServer).close();
            }
        } catch (Exception e) {
            TextHelper.logError("Error closing command server: ", e.getMessage(), "SingBoxEngine");
        }
        this.commandServer = null;
        // adoptFd takes ownership of each raw number so that close releases it. The list is then
        // cleared, so a second stopEngine does not close numbers again.
        synchronized ((java.util.List) this.duplicatedFds) {
            for (int fd : (java.util.List<Integer>) this.duplicatedFds) {
                try {
                    android.util.Log.v("SingBoxEngine", "Force closing duplicated fd: " + fd);
                    android.os.ParcelFileDescriptor.adoptFd(fd).close();
                } catch (Exception e) {
                    android.util.Log.e("SingBoxEngine", "Error closing duplicated fd " + fd + ": " + e.getMessage());
                }
            }
            ((java.util.List<Integer>) this.duplicatedFds).clear();
        }

        if (!preserveTun) {
            try {
                if (this.activeTunFd != null) {
                    ((android.os.ParcelFileDescriptor) this.activeTunFd).close();
                }
            } catch (Exception e) {
                TextHelper.logError("Error closing activeTunFd: ", e.getMessage(), "SingBoxEngine");
            }
            this.activeTunFd = null;
        } else {
            // Only logs here; activeTunFd is left set so openTun can find it still valid.
            android.os.ParcelFileDescriptor fdKeep = (android.os.ParcelFileDescriptor) this.activeTunFd;
            android.util.Log.d("SingBoxEngine", "Preserving activeTunFd (" + (fdKeep != null ? fdKeep.getFd() : null) + ") across SingBox restart (transparent reconnection)");
        }
        android.util.Log.d("SingBoxEngine", "Sing-box stopped completely.");
    }

    /**
     * Command-server handler callbacks only log. A reload or stop requested by the core changes
     * nothing in this object.
     */
    @Override
    public void serviceReload() {
        android.util.Log.d("SingBoxEngine", "CommandServer requested service reload");
    }

    @Override
    public void serviceStop() {
        android.util.Log.d("SingBoxEngine", "CommandServer requested service stop");
    }

    /**
     * Filters each log line from the core by the stored level, using case-insensitive keyword
     * matches on the message text rather than a severity field. Any line mentioning "wireguard",
     * "wg" or "handshake", and every line while the active protocol key is wireguard, is copied to
     * the diagnostic log and file. This happens independently of the level filter.
     */
    @Override
    public void writeDebugMessage(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        VpnTunnelService tunnel = (VpnTunnelService) this.service;
        android.content.SharedPreferences prefs = tunnel.getSharedPreferences("fp_vpn_prefs", Context.MODE_PRIVATE);
        String logLevel = prefs.getString("global_loglevel", "etat");
        if (logLevel == null) logLevel = "etat";

        String activeKey = prefs.getString("active_protocol_key", "");
        if ((activeKey != null ? activeKey : "").equals("wireguard") ||
            StringsKt.contains(message, "wireguard", true) ||
            StringsKt.contains(message, "wg", true) ||
            StringsKt.contains(message, "handshake", true)) {
            android.util.Log.i("WireGuardDiag", "[SingBox-Core] " + message);
            MathUtils.logToFile("[WireGuardDiag] " + message);
        }

        boolean isError = StringsKt.contains(message, "error", true) ||
                          StringsKt.contains(message, "err", true);
        boolean isWarn = StringsKt.contains(message, "warn", true) ||
                         StringsKt.contains(message, "warning", true);
        StringsKt.contains(message, "info", true);
        boolean isDebug = StringsKt.contains(message, "debug", true);
        boolean isTrace = StringsKt.contains(message, "trace", true);

        boolean shouldLog = false;
        // Example: at "warn", a line containing "warn" or "err" is logged. At "info", anything
        // without "debug" or "trace" is logged. At "etat" nothing passes here, and unknown levels
        // behave like "warn".
        switch (logLevel) {
            case "etat":
                break;
            case "error":
                shouldLog = isError;
                break;
            case "warn":
                shouldLog = isError || isWarn;
                break;
            case "info":
                shouldLog = !isTrace && !isDebug;
                break;
            case "debug":
                shouldLog = !isTrace;
                break;
            case "trace":
                shouldLog = true;
                break;
            default:
                shouldLog = isError || isWarn;
                break;
        }

        if (shouldLog) {
            android.util.Log.d("SingBoxDebug", message);
            MathUtils.logToFile(message);
        }
    }

    /**
     * Called by the core to obtain a TUN descriptor. If a preserved interface is still valid, it
     * returns a duplicate of it. Otherwise it builds a new VpnService interface from preferences
     * and the core's IPv4 addresses, stores it in activeTunFd and on the service instance, and
     * returns a duplicate. Both paths return a detached duplicate recorded in duplicatedFds, so
     * the core and this class each own a separate descriptor.
     */
    @Override
    public int openTun(dev.epro.singbox.libbox.TunOptions options) throws java.lang.Exception {
        Intrinsics.checkNotNullParameter(options, "options");
        android.util.Log.d("SingBoxEngine", "openTun called from Sing-box Go Core");

        try {
            if (this.activeTunFd != null && ((android.os.ParcelFileDescriptor) this.activeTunFd).getFileDescriptor().valid()) {
                android.os.ParcelFileDescriptor activePfd = (android.os.ParcelFileDescriptor) this.activeTunFd;
                android.util.Log.d("SingBoxEngine", "Reusing existing active TUN descriptor (fd = " + activePfd.getFd() + ") for transparent reconnection");

                // dup plus detachFd yields a bare number with no wrapper left to close it, which
                // is why it must be tracked for stopEngine.
                android.os.ParcelFileDescriptor clonedPfd = android.os.ParcelFileDescriptor.dup(activePfd.getFileDescriptor());
                int clonedFd = clonedPfd.detachFd();
                synchronized ((java.util.List) this.duplicatedFds) {
                    ((java.util.List<Integer>) this.duplicatedFds).add(clonedFd);
                }
                android.util.Log.d("SingBoxEngine", "Successfully duplicated preserved TUN fd, returning fd = " + clonedFd);
                return clonedFd;
            }

            // A leftover descriptor that is no longer valid is closed and dropped, so a fresh
            // interface is built below.
            if (this.activeTunFd != null) {
                try {
                    ((android.os.ParcelFileDescriptor) this.activeTunFd).close();
                } catch (Exception ignore) {}
                this.activeTunFd = null;
            }

            VpnTunnelService tunnel = (VpnTunnelService) this.service;
            android.content.SharedPreferences sharedPrefs = tunnel.getSharedPreferences("fp_vpn_prefs", Context.MODE_PRIVATE);
            String dnsStr = sharedPrefs.getString("dns", "8.8.8.8");
            if (dnsStr == null) dnsStr = "8.8.8.8";

            boolean isCustomDetail = false;
            // isCustomDetail is true when the running service has at least one active session; it
            // only affects the MTU choice below.
            VpnTunnelService instance = VpnTunnelService.instance;
            if (instance != null) {
                boolean hasActive;
                synchronized (instance.activeSessions) {
                    hasActive = !instance.activeSessions.isEmpty();
                }
                isCustomDetail = hasActive;
            }

            // WireGuard is detected from the stored protocol key first, and otherwise from the
            // service's active profile.
            String activeProtocol = sharedPrefs.getString("active_protocol_key", "");
            boolean isWireGuard = (activeProtocol == null ? "" : activeProtocol).equals("wireguard");
            if (!isWireGuard) {
                VpnTunnelService instance2 = VpnTunnelService.instance;
                if (instance2 != null) {
                    ConnectionParams cp = instance2.activeProfile;
                    String protocol = cp != null ? cp.protocolKey : null;
                    isWireGuard = Intrinsics.areEqual(protocol, "wireguard");
                }
            }

            String mtuStr = sharedPrefs.getString("mtu", "");
            String trimmedMtu = "";
            if (mtuStr != null) {
                trimmedMtu = StringsKt.trim(mtuStr).toString();
            }
            Integer mtuVal = StringsKt.toIntOrNull(trimmedMtu);
            int finalMtu = 1200;
            // A stored value other than 1500 or 1360 is clamped to 1200..1500: "1400" gives 1400,
            // "9000" gives 1500 and "900" gives 1200. Otherwise, with no active sessions the MTU
            // is 1280 for WireGuard and 1360 for other protocols. With active sessions it stays at
            // 1200.
            if (mtuVal != null && mtuVal != 1500 && mtuVal != 1360) {
                finalMtu = MathUtils.clamp(mtuVal, 1200, 1500);
            } else if (!isCustomDetail) {
                finalMtu = isWireGuard ? 1280 : 1360;
            }

            // Inner-class creation binds the builder to this service instance.
            android.net.VpnService.Builder v = tunnel.new Builder();
            boolean isAddressSet = false;

            dev.epro.singbox.libbox.RoutePrefixIterator addrIt = options.getInet4Address();
            while (addrIt.hasNext()) {
                dev.epro.singbox.libbox.RoutePrefix addr = addrIt.next();
                v.addAddress(addr.address(), addr.prefix());
                isAddressSet = true;
                android.util.Log.v("SingBoxEngine", "TUN Address: " + addr.address() + "/" + addr.prefix());
            }

            // If the core supplies no IPv4 address, a private /30 address is used, so the
            // interface always has one.
            if (!isAddressSet) {
                v.addAddress("172.19.0.1", 30);
            }

            // Only the IPv4 default route is added, so all IPv4 traffic enters the tunnel; the
            // core's route options are not read.
            v.addRoute("0.0.0.0", 0);
            android.util.Log.d("SingBoxEngine", "Default 0.0.0.0/0 route added to VPN builder.");
            v.setMtu(finalMtu);
            v.setSession("FP_VPN_PRO_TUNNEL");

            boolean adblockEnabled = sharedPrefs.getBoolean("global_adblock", true);
            Pattern delimPattern = Pattern.compile("[,;\\s]+");
            Intrinsics.checkNotNullExpressionValue(delimPattern, "compile(...)");
            Matcher delimMatcher = delimPattern.matcher(dnsStr);
            java.lang.Iterable<String> parts;
            // With no delimiter, the whole string becomes the single entry.
            if (!delimMatcher.find()) {
                parts = CollectionsKt.listOf(dnsStr.toString());
            } else {
                java.util.ArrayList<String> splitParts = new java.util.ArrayList<String>(10);
                int partStart = 0;
                do {
                    splitParts.add(dnsStr.subSequence(partStart, delimMatcher.start()).toString());
                    partStart = delimMatcher.end();
                } while (delimMatcher.find());
                splitParts.add(dnsStr.subSequence(partStart, dnsStr.length()).toString());
                parts = splitParts;
            }
            java.util.ArrayList<String> dnsServers = new java.util.ArrayList<String>(CollectionsKt.collectionSizeOrDefault(parts, 10));
            java.util.Iterator<String> trIt = parts.iterator();
            while (trIt.hasNext()) {
                String entry = trIt.next();
                String trimmedEntry = StringsKt.trim(entry).toString();
                dnsServers.add(trimmedEntry);
            }

            java.util.ArrayList<String> validDnsServers = new java.util.ArrayList<String>();
            for (String dns : dnsServers) {
                if (dns.length() > 0) {
                    validDnsServers.add(dns);
                }
            }

            int addedDnsCount = 0;
            // With adblock on (the default), the two fixed ad-blocking resolvers are added first.
            // Any user entry equal to one of them is skipped below, so neither is added twice.
            if (adblockEnabled) {
                try {
                    v.addDnsServer("94.140.14.14");
                    v.addDnsServer("94.140.15.15");
                    addedDnsCount += 2;
                    android.util.Log.v("SingBoxEngine", "Added AdGuard AdBlock DNS servers (94.140.14.14, 94.140.15.15) to TUN interface");
                } catch (Exception e) {
                    android.util.Log.e("SingBoxEngine", "Failed to add AdGuard DNS: " + e.getMessage());
                }
            }

            // Each server is added in its own try, so an invalid address is logged and skipped
            // instead of aborting the build.
            for (String dns : validDnsServers) {
                if (adblockEnabled && (dns.equals("94.140.14.14") || dns.equals("94.140.15.15"))) continue;
                try {
                    v.addDnsServer(dns);
                    addedDnsCount++;
                    android.util.Log.v("SingBoxEngine", "Added DNS server: " + dns);
                } catch (Exception e) {
                    android.util.Log.e("SingBoxEngine", "Invalid DNS server ignored: " + dns + " - " + e.getMessage());
                }
            }

            // If nothing was added, for example with adblock off and every entry rejected, the
            // tunnel falls back to two fixed public resolvers.
            if (addedDnsCount == 0) {
                try {
                    v.addDnsServer("8.8.8.8");
                    android.net.VpnService.Builder fallbackBuilder = v.addDnsServer("8.8.4.4");
                    Intrinsics.checkNotNull(fallbackBuilder);
                } catch (Exception ignore) {}
            }

            // In bypass mode the listed packages are excluded; otherwise only the listed packages
            // are routed. The app's own package is excluded when per-app is off or in bypass mode,
            // and it is never listed. Android rejects mixing allowed and disallowed applications
            // on one builder.
            boolean perAppEnabled = sharedPrefs.getBoolean("per_app_enabled", false);
            boolean perAppBypass = sharedPrefs.getBoolean("per_app_bypass", true);
            String blockedListJson = sharedPrefs.getString("per_app_blocked_list", "[]");
            if (blockedListJson == null) blockedListJson = "[]";

            if (!perAppEnabled || perAppBypass) {
                v.addDisallowedApplication(tunnel.getPackageName());
            }

            // A malformed JSON array skips all per-app entries but still lets the tunnel start. A
            // bad single package only skips that package.
            if (perAppEnabled) {
                try {
                    org.json.JSONArray arr = new org.json.JSONArray(blockedListJson);
                    int length = arr.length();
                    for (int k = 0; k < length; k++) {
                        String pkg = arr.optString(k);
                        Intrinsics.checkNotNull(pkg);
                        if (pkg.length() <= 0 || pkg.equals(tunnel.getPackageName())) continue;
                        try {
                            Intrinsics.checkNotNull(perAppBypass ? v.addDisallowedApplication(pkg) : v.addAllowedApplication(pkg));
                        } catch (Exception e) {
                            android.util.Log.e("SingBoxEngine", "App filter error for package " + pkg + ": " + e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    android.util.Log.e("SingBoxEngine", "Failed to parse proxy JSON: " + e.getMessage());
                }
            }

            // A null result means the service is not prepared for VPN. It becomes an exception
            // that propagates back to the core.
            android.os.ParcelFileDescriptor pfd = v.establish();
            if (pfd == null) {
                throw new java.lang.Exception("Builder establish returned null");
            }

            // The original descriptor stays owned here and in the service's tunInterface field;
            // only the duplicate below goes to the core.
            this.activeTunFd = pfd;
            VpnTunnelService instance3 = VpnTunnelService.instance;
            if (instance3 != null) {
                instance3.tunInterface = pfd;
            }

            android.util.Log.d("SingBoxEngine", "TUN Interface established with fd = " + pfd.getFd());
            android.os.ParcelFileDescriptor cloned = android.os.ParcelFileDescriptor.dup(pfd.getFileDescriptor());
            int clonedFd = cloned.detachFd();
            synchronized ((java.util.List) this.duplicatedFds) {
                ((java.util.List<Integer>) this.duplicatedFds).add(clonedFd);
            }
            android.util.Log.d("SingBoxEngine", "Duplicated first-time TUN fd successfully, returning fd = " + clonedFd);
            return clonedFd;

        } catch (Exception e) {
            android.util.Log.e("SingBoxEngine", "Failed to establish TUN in openTun: " + e.getMessage(), e);
            throw e;
        }
    }

    /**
     * The remaining platform methods return fixed answers or do nothing. Among them, only
     * autoDetectInterfaceControl has an effect.
     */
    @Override
    public dev.epro.singbox.libbox.LocalDNSTransport localDNSTransport() {
        return null;
    }

    @Override
    public boolean usePlatformAutoDetectInterfaceControl() {
        return true;
    }

    /**
     * protect exempts the given socket from the VPN, so the core's own upstream traffic is not
     * routed back into the TUN interface.
     */
    @Override
    public void autoDetectInterfaceControl(int fd) {
        VpnTunnelService svc = (VpnTunnelService) this.service;
        svc.protect(fd);
    }

    @Override
    public void sendNotification(dev.epro.singbox.libbox.Notification notification) {
        Intrinsics.checkNotNullParameter(notification, "notification");
    }

    @Override
    public void startDefaultInterfaceMonitor(dev.epro.singbox.libbox.InterfaceUpdateListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
    }

    @Override
    public void closeDefaultInterfaceMonitor(dev.epro.singbox.libbox.InterfaceUpdateListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
    }

    @Override
    public dev.epro.singbox.libbox.NetworkInterfaceIterator getInterfaces() {
        return null;
    }

    @Override
    public boolean underNetworkExtension() {
        return false;
    }

    @Override
    public boolean includeAllNetworks() {
        return false;
    }

    @Override
    public dev.epro.singbox.libbox.StringIterator systemCertificates() {
        return null;
    }

    /**
     * Returns an empty owner object for every connection, whatever its addresses.
     */
    @Override
    public dev.epro.singbox.libbox.ConnectionOwner findConnectionOwner(int ipProtocol, String sourceAddress, int sourcePort, String destinationAddress, int destinationPort) {
        Intrinsics.checkNotNullParameter(sourceAddress, "sourceAddress");
        Intrinsics.checkNotNullParameter(destinationAddress, "destinationAddress");
        return new dev.epro.singbox.libbox.ConnectionOwner();
    }

    @Override
    public boolean useProcFS() {
        return false;
    }

    @Override
    public dev.epro.singbox.libbox.WIFIState readWIFIState() {
        return null;
    }

    @Override
    public void clearDNSCache() {
        // No action needed
    }

    /**
     * Reports the system proxy as neither available nor enabled.
     */
    @Override
    public dev.epro.singbox.libbox.SystemProxyStatus getSystemProxyStatus() {
        dev.epro.singbox.libbox.SystemProxyStatus status = new dev.epro.singbox.libbox.SystemProxyStatus();
        status.setEnabled(false);
        status.setAvailable(false);
        return status;
    }

    @Override
    public void setSystemProxyEnabled(boolean enabled) {
        // No action needed
    }

    /**
     * Auth-callback role, built by the four-argument constructor. service is the MainActivity and
     * commandServer the SharedPreferences; activeTunFd and duplicatedFds are the two URL strings.
     * All four go to ResultDeliveryTask, which runs on the UI thread.
     */
    @Override
    public void onSuccess(java.util.Map<String, ? extends Object> response) {
        Intrinsics.checkNotNullParameter(response, "response");
        MainActivity activity = (MainActivity) this.service;
        android.content.SharedPreferences prefs = (android.content.SharedPreferences) this.commandServer;
        String demoUrlArg = (String) this.activeTunFd;
        String paymentUrlArg = (String) this.duplicatedFds;
        activity.runOnUiThread(new ResultDeliveryTask(activity, prefs, demoUrlArg, paymentUrlArg));
    }

    /**
     * Posts the message to the activity's UI thread through StatusMessageRunnable, passing 3 as
     * that class expects.
     */
    @Override
    public void onFailure(String errorMessage) {
        Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
        MainActivity activity = (MainActivity) this.service;
        activity.runOnUiThread(new StatusMessageRunnable(activity, errorMessage, 3));
    }

    /**
     * Cancel-listener role, built by the four-argument constructor. service is the animating View,
     * commandServer its parent ViewGroup, activeTunFd the AnimationInfo and duplicatedFds the
     * operation used in the log. The animation is cleared, then the parent ends the view's
     * transition, then the effect is marked complete.
     */
    @Override
    public void onCancel() {
        View view = (View) this.service;
        view.clearAnimation();
        ((ViewGroup) commandServer).endViewTransition(view);
        ((androidx.fragment.app.AnimationInfo) activeTunFd).completeSpecialEffect();
        if (FragmentManager.isLoggingEnabled(2)) {
            Log.v("FragmentManager", "Animation from operation " + (SpecialEffectsOperation) duplicatedFds + " has been cancelled.");
        }
    }

    /**
     * Stores the arguments in order into service, commandServer, activeTunFd and duplicatedFds.
     * The role then depends on which callback methods are used.
     */
    public SingBoxEngine(KeyEvent.Callback callback, Object first, Object second, Object third) {
        service = callback;
        commandServer = first;
        activeTunFd = second;
        duplicatedFds = third;
    }

    /**
     * Chooses a slot layout by kind. Kind 3 gives an added-fragment list, an active map keyed by
     * who, and a third map. Kind 6 gives maps and sparse arrays. Kind 8 gives a pool, the
     * adjacency map dfs reads, a list and a set. Any other value gives three deques for call
     * dispatching, with service left null until promoteAndExecute builds the executor.
     */
    public SingBoxEngine(int kind) {
        switch (kind) {
            case 3:
                service = new ArrayList<>();
                commandServer = new HashMap<>();
                activeTunFd = new HashMap<>();
                return;
            case 6:
                service = new ArrayMap();
                commandServer = new SparseArray<>();
                activeTunFd = new LongSparseArray();
                duplicatedFds = new ArrayMap();
                return;
            case 8:
                service = new SimplePool(10);
                commandServer = new SimpleArrayMap();
                activeTunFd = new ArrayList<>();
                duplicatedFds = new HashSet<>();
                return;
            default:
                commandServer = new ArrayDeque<>();
                activeTunFd = new ArrayDeque<>();
                duplicatedFds = new ArrayDeque<>();
                return;
        }
    }

    /**
     * Builds an emoji lookup from a metadata list in a byte buffer. Each entry's id is written as
     * chars into the commandServer array at index*2, and the entry is inserted into the node tree
     * rooted at activeTunFd. The typeface and list are stored before the loop, which hands this
     * partly built object to each EmojiMetadata.
     */
    public SingBoxEngine(Typeface typeface, EmojiMetadataList metadataList) {
        duplicatedFds = typeface;
        this.service = metadataList;
        activeTunFd = new MetadataRepoNode(1024);
        // Vector length lookup. offset(6) gives the field's relative offset, and 0 means the field
        // is absent, so the length is 0. The int stored there is a relative pointer to the vector,
        // whose first int is its element count.
        int listOffset = metadataList.offset(6);
        int listLength;
        if (listOffset != 0) {
            int position = listOffset + metadataList.position;
            int vectorStart = ((ByteBuffer) metadataList.buffer).getInt(position) + position;
            listLength = ((ByteBuffer) metadataList.buffer).getInt(vectorStart);
        } else {
            listLength = 0;
        }
        // Two chars per entry, enough for a surrogate pair
        commandServer = new char[listLength * 2];
        // Re-reads the same field as above, so count equals listLength and the loop stays within
        // the char array.
        int countOffset = metadataList.offset(6);
        int count;
        if (countOffset != 0) {
            int position = countOffset + metadataList.position;
            int vectorStart = ((ByteBuffer) metadataList.buffer).getInt(position) + position;
            count = ((ByteBuffer) metadataList.buffer).getInt(vectorStart);
        } else {
            count = 0;
        }
        for (int index = 0; index < count; index++) {
            EmojiMetadata metadata = new EmojiMetadata(this, index);
            EmojiMetadataItem idItem = metadata.getMetadataItem();
            int idOffset = idItem.offset(4);
            // Character.toChars writes one char for a BMP code point or two for a supplementary
            // one. The two-slot stride keeps each entry at a fixed position, and a missing id
            // writes code point 0.
            Character.toChars(idOffset != 0 ? ((ByteBuffer) idItem.buffer).getInt(idOffset + idItem.position) : 0, (char[]) commandServer, index * 2);
            EmojiMetadataItem lengthItem = metadata.getMetadataItem();
            int lengthOffset = lengthItem.offset(16);
            int codepointsLength;
            if (lengthOffset != 0) {
                int position = lengthOffset + lengthItem.position;
                int vectorStart = ((ByteBuffer) lengthItem.buffer).getInt(position) + position;
                codepointsLength = ((ByteBuffer) lengthItem.buffer).getInt(vectorStart);
            } else {
                codepointsLength = 0;
            }
            // Entries must have at least one codepoint; this check covers both the zero and the
            // absent case.
            MathUtils.checkArgument("invalid metadata codepoint length", codepointsLength > 0);
            MetadataRepoNode rootNode = (MetadataRepoNode) activeTunFd;
            EmojiMetadataItem nodeItem = metadata.getMetadataItem();
            int nodeOffset = nodeItem.offset(16);
            int nodeLength;
            if (nodeOffset != 0) {
                int position = nodeOffset + nodeItem.position;
                int vectorStart = ((ByteBuffer) nodeItem.buffer).getInt(position) + position;
                nodeLength = ((ByteBuffer) nodeItem.buffer).getInt(vectorStart);
            } else {
                nodeLength = 0;
            }
            // Passes 0 and nodeLength - 1 as the bounds, so a single-codepoint emoji uses 0..0.
            rootNode.put(metadata, 0, nodeLength - 1);
        }
    }

    /**
     * Leaves every slot null.
     */
    public SingBoxEngine() {}

    /**
     * Fragment-store role: service is the list of added fragments. Adding a fragment twice throws,
     * and mAdded is set only after a successful add.
     */
    public void addFragment(Fragment fragment) {
        if (((ArrayList) service).contains(fragment)) {
            throw new IllegalStateException("Fragment already added: " + fragment);
        }
        synchronized ((ArrayList) service) {
            ((ArrayList) service).add(fragment);
        }
        fragment.mAdded = true;
    }

    /**
     * Depth-first topological sort over the adjacency map in commandServer. Each node is appended
     * only after every node it points to, so result lists dependencies first. tmpMarked holds the
     * nodes on the current path, and meeting one again means a cycle. Example: with A->B and B->C,
     * dfs(A) appends C, B, A; with A->B and B->A it throws.
     */
    public void dfs(Object node, ArrayList result, HashSet tmpMarked) {
        if (result.contains(node)) {
            return;
        }
        if (tmpMarked.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        tmpMarked.add(node);
        ArrayList edges = (ArrayList) ((SimpleArrayMap) commandServer).getOrDefault(node, null);
        if (edges != null) {
            int size = edges.size();
            for (int k = 0; k < size; k++) {
                dfs(edges.get(k), result, tmpMarked);
            }
        }
        tmpMarked.remove(node);
        result.add(node);
    }

    /**
     * Looks only in the active map. A who key left with a null value by makeInactive also returns
     * null.
     */
    public Fragment findActiveFragment(String who) {
        FragmentStateManager manager = (FragmentStateManager) ((HashMap) commandServer).get(who);
        if (manager != null) {
            return manager.mFragment;
        }
        return null;
    }

    /**
     * Checks each active fragment by who. On a mismatch it searches that fragment's child store
     * recursively and returns the first match.
     */
    public Fragment findFragmentByWho(String who) {
        for (FragmentStateManager manager : (Collection<FragmentStateManager>) ((HashMap) commandServer).values()) {
            if (manager != null) {
                Fragment fragment = manager.mFragment;
                if (!who.equals(fragment.mWho)) {
                    fragment = fragment.mChildFragmentManager.mFragmentStore.findFragmentByWho(who);
                }
                if (fragment != null) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * Removes a finished call under the instance lock, then promotes queued calls into the freed
     * slot. A call missing from the deque breaks the bookkeeping and throws.
     */
    public void finished(ArrayDeque calls, Object call) {
        synchronized (this) {
            if (!calls.remove(call)) {
                throw new AssertionError("Call wasn't in-flight!");
            }
        }
        promoteAndExecute();
    }

    /**
     * Frees the per-host count before removing the call, so the promotion pass that follows sees
     * the lower count.
     */
    public void finished(AsyncCall asyncCall) {
        asyncCall.callsPerHost.decrementAndGet();
        finished((ArrayDeque) activeTunFd, asyncCall);
    }

    /**
     * Keeps one wrapper per mode, matched by identity, so the callback sees the same platform
     * ActionMode for a given mode. New wrappers get the Context held in commandServer.
     */
    public ActionModeWrapper getActionModeWrapper(androidx.appcompat.view.ActionMode mode) {
        ArrayList wrappers = (ArrayList) activeTunFd;
        int size = wrappers.size();
        for (int k = 0; k < size; k++) {
            ActionModeWrapper wrapper = (ActionModeWrapper) wrappers.get(k);
            if (wrapper != null && wrapper.wrappedObject == mode) {
                return wrapper;
            }
        }
        ActionModeWrapper wrapper = new ActionModeWrapper((Context) commandServer, mode);
        wrappers.add(wrapper);
        return wrapper;
    }

    /**
     * Returns a new list of the non-null managers; entries nulled by makeInactive are skipped.
     */
    public ArrayList getActiveFragmentStateManagers() {
        ArrayList list = new ArrayList<>();
        for (FragmentStateManager manager : (Collection<FragmentStateManager>) ((HashMap) commandServer).values()) {
            if (manager != null) {
                list.add(manager);
            }
        }
        return list;
    }

    /**
     * Unlike the method above, adds a null for each inactive entry, so the list size matches the
     * map size.
     */
    public ArrayList getActiveFragments() {
        ArrayList list = new ArrayList<>();
        for (FragmentStateManager manager : (Collection<FragmentStateManager>) ((HashMap) commandServer).values()) {
            if (manager != null) {
                list.add(manager.mFragment);
                continue;
            }
            list.add(null);
        }
        return list;
    }

    /**
     * Returns a snapshot copy so callers can iterate while fragments are added. An empty store
     * returns the shared immutable empty list.
     */
    public List getFragments() {
        if (((ArrayList) service).isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        synchronized ((ArrayList) service) {
            return new ArrayList<>((ArrayList) service);
        }
    }

    /**
     * Does nothing if who already maps to a manager. A null left by makeInactive counts as absent
     * and is replaced.
     */
    public void makeActive(FragmentStateManager newlyActive) {
        Fragment fragment = newlyActive.mFragment;
        String who = fragment.mWho;
        HashMap active = (HashMap) this.commandServer;
        if (active.get(who) != null) {
            return;
        }
        active.put(fragment.mWho, newlyActive);
        if (FragmentManager.isLoggingEnabled(2)) {
            Log.v("FragmentManager", "Added fragment to active set " + fragment);
        }
    }

    /**
     * Keeps the who key with a null value rather than removing it. Retained fragments are also
     * dropped from the view model in duplicatedFds, and the log line appears only if a manager was
     * actually replaced.
     */
    public void makeInactive(FragmentStateManager newlyInactive) {
        Fragment fragment = newlyInactive.mFragment;
        if (fragment.mRetainInstance) {
            ((FragmentManagerViewModel) duplicatedFds).removeRetainedFragment(fragment);
        }
        if (((HashMap) commandServer).put(fragment.mWho, null) != null && FragmentManager.isLoggingEnabled(2)) {
            Log.v("FragmentManager", "Removed fragment from active set " + fragment);
        }
    }

    /**
     * Action-mode adapter role: service is the platform callback and commandServer the Context.
     * The compat mode and item are wrapped before being passed on.
     */
    public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
        return ((ActionMode.Callback) service).onActionItemClicked(getActionModeWrapper(mode), new MenuItemWrapperICS((Context) commandServer, (SupportMenuItem) item));
    }

    /**
     * Wrapped menus are cached in duplicatedFds, keyed by the original menu, so repeated calls
     * reuse one wrapper.
     */
    public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
        ActionMode.Callback callback = (ActionMode.Callback) this.service;
        ActionModeWrapper wrapper = getActionModeWrapper(mode);
        SimpleArrayMap menus = (SimpleArrayMap) duplicatedFds;
        Menu wrappedMenu = (Menu) menus.getOrDefault(menu, null);
        if (wrappedMenu == null) {
            wrappedMenu = new MenuWrapperICS((Context) commandServer, (SupportMenu) menu);
            menus.put(menu, wrappedMenu);
        }
        return callback.onCreateActionMode(wrapper, wrappedMenu);
    }

    /**
     * Under the instance lock, moves ready calls from commandServer into the running deque
     * activeTunFd, then starts them outside the lock. Calls whose host already has 5 running stay
     * queued, and the scan stops once 64 are running. Example: with 63 running, the first eligible
     * call is promoted and the next check breaks the loop.
     */
    public void promoteAndExecute() {
        ArrayList executableCalls = new ArrayList<>();
        synchronized (this) {
            Iterator iterator = ((ArrayDeque) commandServer).iterator();
            Intrinsics.checkNotNullExpressionValue(iterator, "readyAsyncCalls.iterator()");
            while (iterator.hasNext()) {
                AsyncCall asyncCall = (AsyncCall) iterator.next();
                // At most 64 running calls in total and 5 per host
                if (((ArrayDeque) activeTunFd).size() >= 64) {
                    break;
                }
                if (asyncCall.callsPerHost.get() < 5) {
                    iterator.remove();
                    asyncCall.callsPerHost.incrementAndGet();
                    executableCalls.add(asyncCall);
                    ((ArrayDeque) activeTunFd).add(asyncCall);
                }
            }
            synchronized (this) {
                ((ArrayDeque) activeTunFd).size();
                ((ArrayDeque) duplicatedFds).size();
            }
        }
        int size = executableCalls.size();
        for (int k = 0; k < size; k++) {
            AsyncCall asyncCall = (AsyncCall) executableCalls.get(k);
            ThreadPoolExecutor executor;
            synchronized (this) {
                // The executor is built on first use with no core threads, an unbounded maximum, a
                // 60-second idle timeout and a SynchronousQueue. Each submitted call is therefore
                // handed straight to an idle or new thread.
                if (this.service == null) {
                    TimeUnit unit = TimeUnit.SECONDS;
                    SynchronousQueue<Runnable> queue = new SynchronousQueue<>();
                    String name = Util.okHttpName + " Dispatcher";
                    Intrinsics.checkNotNullParameter(name, "name");
                    ThreadFactory threadFactory = Util.threadFactory(name, false);
                    this.service = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, unit, queue, threadFactory);
                }
                executor = (ThreadPoolExecutor) this.service;
                Intrinsics.checkNotNull(executor);
            }
            RealCall call = asyncCall.call;
            try {
                try {
                    // On success, continue skips the finished call below, so the call stays
                    // counted as running.
                    executor.execute(asyncCall);
                    continue;
                } catch (RejectedExecutionException e) {
                    // A rejected call is failed with an InterruptedIOException, then finished
                    // below, which frees its slots and promotes the next calls.
                    InterruptedIOException ioException = new InterruptedIOException("executor rejected");
                    ioException.initCause(e);
                    call.noMoreExchanges(ioException);
                    asyncCall.responseCallback.onFailure(call, ioException);
                }
            } catch (Throwable t) {
                // Any other throwable still releases the call's slots before it propagates.
                call.client.dispatcher.finished(asyncCall);
                throw t;
            }
            call.client.dispatcher.finished(asyncCall);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception is thrown unchanged and
        // callers need not declare it.
        throw (T) thrown;
    }
}

/*
 * Implements OkHttp's Dns for ApiClient. Hosts that equal the stored server_domain, or that
 * contain vpn-provider.example, get a system lookup; each non-empty answer is written both to an
 * in-memory map and to preferences as comma-joined addresses. When that lookup fails, the stored
 * answers are consulted before giving up. Every other host gets a plain system lookup with no
 * caching. The memory map is shared by all lookups on this resolver and is touched only while
 * holding its own lock, while the preference copy survives process restarts.
 */
package com.selvino.fp_vpn_pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Resolver that falls back to cached addresses (memory, then preferences, then
 * the stored server_real_ip) for the service's own hosts when system DNS fails.
 */
public final class ApiClient$buildClient$1 implements okhttp3.Dns {
    final ApiClient this$0;
    /**
     * Keyed by the hostname exactly as OkHttp passed it, so differently cased spellings of the
     * same host get separate entries here.
     */
    private final Map<String, List<InetAddress>> dnsCache;

    public ApiClient$buildClient$1(ApiClient apiClient) {
        this$0 = apiClient;
        dnsCache = new LinkedHashMap<>();
    }

    /**
     * Public wrapper over the lambda below; it returns the textual address, or an empty string
     * when getHostAddress yields null.
     */
    public static CharSequence formatAddress(InetAddress address) {
        return lookup$lambda$1(address);
    }

    private static final CharSequence lookup$lambda$1(InetAddress it) {
        String hostAddress = it.getHostAddress();
        if (hostAddress != null) {
            return hostAddress;
        }
        return "";
    }

    @Override
    public List<InetAddress> lookup(String hostname) {
        try {
            // Preferences are re-read on every lookup, so a server_domain written by login takes
            // effect without rebuilding the client.
            SharedPreferences prefs = this$0.context.getSharedPreferences("fp_vpn_prefs", Context.MODE_PRIVATE);
            String knownDomain = prefs.getString("server_domain", "");
            if (knownDomain == null) {
                knownDomain = "";
            }
            // && binds tighter than ||, so with an empty stored domain only the
            // vpn-provider.example substring test (case-insensitive) can select the cached path.
            // For example, a stored "api.host" matches a hostname "API.HOST".
            if (knownDomain.length() > 0 && hostname.equalsIgnoreCase(knownDomain)
                    || StringsKt.contains(hostname, "vpn-provider.example", true)) {
                try {
                    List systemLookup;
                    try {
                        // Zero, one and many results become an empty list, a singleton or a full
                        // list respectively, the same shape Dns.SYSTEM returns.
                        InetAddress[] allByName = InetAddress.getAllByName(hostname);
                        int length = allByName.length;
                        if (length != 0) {
                            if (length != 1) {
                                systemLookup = ArraysKt.toList(allByName);
                            } else {
                                systemLookup = CollectionsKt.listOf(allByName[0]);
                            }
                        } else {
                            systemLookup = CollectionsKt.emptyList();
                        }
                    } catch (NullPointerException npe) {
                        UnknownHostException unknownHostException = new UnknownHostException(
                                "Broken system behaviour for dns lookup of " + hostname);
                        unknownHostException.initCause(npe);
                        throw unknownHostException;
                    }
                    // An empty answer is returned without caching, so it never overwrites a
                    // previously good entry in memory or in preferences.
                    if (systemLookup.isEmpty()) {
                        return systemLookup;
                    }
                    synchronized (dnsCache) {
                        dnsCache.put(hostname, systemLookup);
                    }
                    StringBuilder joined = new StringBuilder();
                    for (int index = 0; index < systemLookup.size(); index++) {
                        if (index > 0) {
                            joined.append(",");
                        }
                        joined.append(lookup$lambda$1((InetAddress) systemLookup.get(index)));
                    }
                    String cacheStr = joined.toString();
                    // apply writes asynchronously, so the lookup result is returned without
                    // waiting for disk.
                    prefs.edit().putString("dns_cache_" + hostname, cacheStr).apply();
                    Log.d("ApiClient", "DNS lookup succeeded for " + hostname + ", cached: " + cacheStr);
                    return systemLookup;
                } catch (Exception systemLookupException) {
                    Log.w("ApiClient", "System DNS lookup failed for " + hostname + ": "
                            + systemLookupException.getMessage() + ". Trying cache fallback...");
                    List mem;
                    synchronized (dnsCache) {
                        mem = dnsCache.get(hostname);
                    }
                    if (mem != null) {
                        Log.i("ApiClient", "DNS cache hit (memory) for " + hostname + ": " + mem);
                        return mem;
                    }
                    String saved = prefs.getString("dns_cache_" + hostname, "");
                    if (saved == null) {
                        saved = "";
                    }
                    // Each non-empty comma-separated piece is parsed as a literal address, which
                    // needs no network lookup; pieces that fail to parse are dropped one by one.
                    if (saved.length() > 0) {
                        ArrayList restored = new ArrayList<>();
                        for (String ipStr : StringsKt.split(saved, new String[]{","}, false, 0)) {
                            if (ipStr.length() > 0) {
                                try {
                                    InetAddress address = InetAddress.getByName(ipStr);
                                    restored.add(address);
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        // If every stored piece failed to parse, control falls through to
                        // server_real_ip instead of returning an empty list.
                        if (!restored.isEmpty()) {
                            Log.i("ApiClient", "DNS cache hit (preferences) for " + hostname + ": " + restored);
                            return restored;
                        }
                    }
                    // server_real_ip is the address the login callback stores; it is returned as
                    // the only address for this host.
                    String realIp = prefs.getString("server_real_ip", "");
                    if (realIp == null) {
                        realIp = "";
                    }
                    if (realIp.length() > 0) {
                        try {
                            InetAddress realAddress = InetAddress.getByName(realIp);
                            Log.w("ApiClient",
                                    "No DNS cache for " + hostname + ". Falling back to server_real_ip: " + realIp);
                            return CollectionsKt.listOf(realAddress);
                        } catch (Exception ignored) {
                        }
                    }
                    // Reached only when memory, preferences and server_real_ip all give nothing;
                    // the message keeps the original failure text.
                    throw new UnknownHostException(
                            "Failed to resolve " + hostname + ": " + systemLookupException.getMessage());
                }
            }
            // Hosts outside the service's own domains are resolved with no cache reads or writes.
            try {
                InetAddress[] allByName = InetAddress.getAllByName(hostname);
                int length = allByName.length;
                if (length == 0) {
                    return CollectionsKt.emptyList();
                }
                if (length == 1) {
                    return CollectionsKt.listOf(allByName[0]);
                }
                return ArraysKt.toList(allByName);
            } catch (NullPointerException npe) {
                UnknownHostException unknownHostException = new UnknownHostException(
                        "Broken system behaviour for dns lookup of " + hostname);
                unknownHostException.initCause(npe);
                throw unknownHostException;
            }
        } catch (Throwable thrown) {
            // Rethrows the same Throwable object, so an UnknownHostException reaches OkHttp
            // unchanged even though this override declares no checked exception.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as UnknownHostException unchanged.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast is not checked at runtime and any Throwable passes through as
        // is.
        throw (T) thrown;
    }
}

/*
 * Holds one immutable set of connection settings: protocol key, host, port, credentials and
 * optional transport options. It supports value equality, hashing and a text form. The full
 * constructor takes every field, while the flag-based constructor clears chosen optional fields
 * and fixes profileType to AccountType.FP_VPN. copy builds a new instance with a replacement host,
 * and a mask chooses whether the old or the new port and proxy are used.
 */
package com.selvino.fp_vpn_pro;

import java.util.Objects;

public final class ConnectionParams {
    public final AccountType profileType;
    public final String protocolKey;
    public final String host;
    public final String username;
    public final String password;
    public final int port;

    public final boolean mux;
    public final boolean useCdn;
    public final boolean useTls;
    public final String headerHost;
    public final String ns;
    public final String path;
    public final String payload;
    public final String proxy;
    public final String pubkey;
    public final String sni;
    public final String transport;

    public ConnectionParams(String protocolKey, String host, int port, String username, String password, String payload, String sni, String ns, String pubkey, String path, String headerHost, boolean useCdn, boolean useTls, String proxy, boolean mux, String transport, AccountType profileType) {
        this.protocolKey = protocolKey;
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.payload = payload;
        this.sni = sni;
        this.ns = ns;
        this.pubkey = pubkey;
        this.path = path;
        this.headerHost = headerHost;
        this.useCdn = useCdn;
        this.useTls = useTls;
        this.proxy = proxy;
        this.mux = mux;
        this.transport = transport;
        this.profileType = profileType;
    }

    /**
     * Each bit in flags drops one argument: 0x2000 turns proxy into null, 0x4000 forces mux to
     * false and 0x8000 turns transport into null, and other bits are ignored. For example, flags =
     * 0x6000 gives a null proxy and mux false but keeps transport. profileType is always
     * AccountType.FP_VPN through this constructor.
     */
    public ConnectionParams(String protocolKey, String host, int port, String username, String password, String payload, String sni, String ns, String pubkey, String path, String headerHost, boolean useCdn, boolean useTls, String proxy, boolean mux, String transport, int flags) {
        this(protocolKey, host, port, username, password, payload, sni, ns, pubkey, path, headerHost, useCdn, useTls, (flags & 0x2000) != 0 ? null : proxy, (flags & 0x4000) != 0 ? false : mux, (flags & 0x8000) != 0 ? null : transport, AccountType.FP_VPN);
    }

    // Copie : l'hôte est toujours remplacé ; le port est conservé si le bit 4 du masque est levé ;
    // le proxy est conservé si le bit 0x2000 est levé, sinon il est vidé.
    public static ConnectionParams copy(ConnectionParams params, String host, int port, int mask) {
        // Example: mask 0x2004 keeps both the old port and the old proxy, while mask 0 takes the
        // port argument and empties the proxy.
        int newPort = (mask & 4) != 0 ? params.port : port;
        // A dropped proxy becomes the empty string here rather than null as in the flag
        // constructor, and equals treats those two values as different.
        String newProxy = (mask & 0x2000) != 0 ? params.proxy : "";
        return new ConnectionParams(params.protocolKey, host, newPort, params.username, params.password, params.payload, params.sni, params.ns, params.pubkey, params.path, params.headerHost, params.useCdn, params.useTls, newProxy, params.mux, params.transport, params.profileType);
    }

    public final String getHost() {
        return host;
    }

    public final String getNs() {
        return ns;
    }

    public final String getPayload() {
        return payload;
    }

    public final int getPort() {
        return port;
    }

    public final String getProtocolKey() {
        return protocolKey;
    }

    public final String getProxy() {
        return proxy;
    }

    public final String getSni() {
        return sni;
    }

    @Override
    public String toString() {
        // Lists the fields in the same order as the full constructor's parameters.
        return "ConnectionParams(protocolKey=" + this.protocolKey + ", host=" + this.host + ", port=" + this.port + ", username=" + this.username + ", password=" + this.password + ", payload=" + this.payload + ", sni=" + this.sni + ", ns=" + this.ns + ", pubkey=" + this.pubkey + ", path=" + this.path + ", headerHost=" + this.headerHost + ", useCdn=" + this.useCdn + ", useTls=" + this.useTls + ", proxy=" + this.proxy + ", mux=" + this.mux + ", transport=" + this.transport + ", profileType=" + this.profileType + ")";
    }

    @Override
    public boolean equals(Object o) {
        // Compares all seventeen fields. Nullable strings go through Objects.equals, so two nulls
        // match, and profileType is compared by identity.
        if (this == o) return true;
        if (!(o instanceof ConnectionParams)) return false;
        ConnectionParams that = (ConnectionParams) o;

        if (!Objects.equals(this.protocolKey, that.protocolKey)) return false;
        if (!Objects.equals(this.host, that.host)) return false;
        if (this.port != that.port) return false;
        if (!Objects.equals(this.username, that.username)) return false;
        if (!Objects.equals(this.password, that.password)) return false;
        if (!Objects.equals(this.payload, that.payload)) return false;
        if (!Objects.equals(this.sni, that.sni)) return false;
        if (!Objects.equals(this.ns, that.ns)) return false;
        if (!Objects.equals(this.pubkey, that.pubkey)) return false;
        if (!Objects.equals(this.path, that.path)) return false;
        if (!Objects.equals(this.headerHost, that.headerHost)) return false;
        if (this.useCdn != that.useCdn) return false;
        if (this.useTls != that.useTls) return false;
        if (!Objects.equals(this.proxy, that.proxy)) return false;
        if (this.mux != that.mux) return false;
        if (!Objects.equals(this.transport, that.transport)) return false;
        return this.profileType == that.profileType;
    }

    @Override
    public int hashCode() {
        // Combines the same fields in the same order as equals, multiplying by 31 before each
        // addition so that field order affects the result. Optional strings contribute 0 when
        // null.
        int result = this.protocolKey.hashCode();
        result = 31 * result + this.host.hashCode();
        result = 31 * result + Integer.hashCode(this.port);
        result = 31 * result + this.username.hashCode();
        result = 31 * result + this.password.hashCode();
        result = 31 * result + (this.payload == null ? 0 : this.payload.hashCode());
        result = 31 * result + (this.sni == null ? 0 : this.sni.hashCode());
        result = 31 * result + (this.ns == null ? 0 : this.ns.hashCode());
        result = 31 * result + (this.pubkey == null ? 0 : this.pubkey.hashCode());
        result = 31 * result + (this.path == null ? 0 : this.path.hashCode());
        result = 31 * result + (this.headerHost == null ? 0 : this.headerHost.hashCode());
        result = 31 * result + Boolean.hashCode(this.useCdn);
        result = 31 * result + Boolean.hashCode(this.useTls);
        result = 31 * result + (this.proxy == null ? 0 : this.proxy.hashCode());
        result = 31 * result + Boolean.hashCode(this.mux);
        result = 31 * result + (this.transport == null ? 0 : this.transport.hashCode());
        result = 31 * result + this.profileType.hashCode();
        return result;
    }
}

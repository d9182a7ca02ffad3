package com.selvino.fp_vpn_pro;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * One VPN profile as kept by ProfileDatabaseHelper (one row of the profiles table). The
 * constructor takes the fields in the column order the loaders read them; equals and hashCode
 * cover every field.
 */
public final class VpnProfile {
    private String id;
    private String name;
    private AccountType type;
    private String username;
    private String password;
    private String host;
    private Integer port;
    private String sni;
    private String payload;
    private String ns;
    private String pubkey;
    private String resolver;
    private String path;
    private String headerHost;
    private String proxy;
    private boolean mux;
    private String protocolKey;
    private String configData;
    private boolean isSelected;
    private boolean isImported;
    private boolean hideStats;
    private boolean useSni;
    private boolean useCdn;
    private boolean useTls;
    private String transport;
    private String expiryDate;
    private String lockedHwid;
    private boolean isLocked;
    private String description;
    private String tweakName;
    private int serverIndex;

    public VpnProfile(String id, String name, AccountType type, String username, String password, String host, Integer port, String sni, String payload, String ns, String pubkey, String resolver, String path, String headerHost, String proxy, boolean mux, String protocolKey, String configData, boolean isSelected, boolean isImported, boolean hideStats, boolean useSni, boolean useCdn, boolean useTls, String transport, String expiryDate, String lockedHwid, boolean isLocked, String description, String tweakName, int serverIndex) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.username = username;
        this.password = password;
        this.host = host;
        this.port = port;
        this.sni = sni;
        this.payload = payload;
        this.ns = ns;
        this.pubkey = pubkey;
        this.resolver = resolver;
        this.path = path;
        this.headerHost = headerHost;
        this.proxy = proxy;
        this.mux = mux;
        this.protocolKey = protocolKey;
        this.configData = configData;
        this.isSelected = isSelected;
        this.isImported = isImported;
        this.hideStats = hideStats;
        this.useSni = useSni;
        this.useCdn = useCdn;
        this.useTls = useTls;
        this.transport = transport;
        this.expiryDate = expiryDate;
        this.lockedHwid = lockedHwid;
        this.isLocked = isLocked;
        this.description = description;
        this.tweakName = tweakName;
        this.serverIndex = serverIndex;
    }

    /**
     * Constructor with default arguments: a set bit i of mask puts parameter i back to its default
     * (null, false or 0; only the trailing optional fields are ever left out by callers).
     */
    public VpnProfile(String id, String name, AccountType type, String username, String password, String host, Integer port, String sni, String payload, String ns, String pubkey, String resolver, String path, String headerHost, String proxy, boolean mux, String protocolKey, String configData, boolean isSelected, boolean isImported, boolean hideStats, boolean useSni, boolean useCdn, boolean useTls, String transport, String expiryDate, String lockedHwid, boolean isLocked, String description, String tweakName, int serverIndex, int mask, DefaultConstructorMarker marker) {
        this((mask & 0x1) != 0 ? null : id,
                (mask & 0x2) != 0 ? null : name,
                type,
                (mask & 0x8) != 0 ? null : username,
                (mask & 0x10) != 0 ? null : password,
                (mask & 0x20) != 0 ? null : host,
                (mask & 0x40) != 0 ? null : port,
                (mask & 0x80) != 0 ? null : sni,
                (mask & 0x100) != 0 ? null : payload,
                (mask & 0x200) != 0 ? null : ns,
                (mask & 0x400) != 0 ? null : pubkey,
                (mask & 0x800) != 0 ? null : resolver,
                (mask & 0x1000) != 0 ? null : path,
                (mask & 0x2000) != 0 ? null : headerHost,
                (mask & 0x4000) != 0 ? null : proxy,
                (mask & 0x8000) != 0 ? false : mux,
                (mask & 0x10000) != 0 ? null : protocolKey,
                (mask & 0x20000) != 0 ? null : configData,
                (mask & 0x40000) != 0 ? false : isSelected,
                (mask & 0x80000) != 0 ? false : isImported,
                (mask & 0x100000) != 0 ? false : hideStats,
                (mask & 0x200000) != 0 ? false : useSni,
                (mask & 0x400000) != 0 ? false : useCdn,
                (mask & 0x800000) != 0 ? false : useTls,
                (mask & 0x1000000) != 0 ? null : transport,
                (mask & 0x2000000) != 0 ? null : expiryDate,
                (mask & 0x4000000) != 0 ? null : lockedHwid,
                (mask & 0x8000000) != 0 ? false : isLocked,
                (mask & 0x10000000) != 0 ? null : description,
                (mask & 0x20000000) != 0 ? null : tweakName,
                (mask & 0x40000000) != 0 ? 0 : serverIndex);
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final AccountType getType() {
        return type;
    }

    public final void setType(AccountType type) {
        this.type = type;
    }

    public final String getUsername() {
        return username;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final String getPassword() {
        return password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final String getHost() {
        return host;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final Integer getPort() {
        return port;
    }

    public final void setPort(Integer port) {
        this.port = port;
    }

    public final String getSni() {
        return sni;
    }

    public final void setSni(String sni) {
        this.sni = sni;
    }

    public final String getPayload() {
        return payload;
    }

    public final void setPayload(String payload) {
        this.payload = payload;
    }

    public final String getNs() {
        return ns;
    }

    public final void setNs(String ns) {
        this.ns = ns;
    }

    public final String getPubkey() {
        return pubkey;
    }

    public final void setPubkey(String pubkey) {
        this.pubkey = pubkey;
    }

    public final String getResolver() {
        return resolver;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getHeaderHost() {
        return headerHost;
    }

    public final void setHeaderHost(String headerHost) {
        this.headerHost = headerHost;
    }

    public final String getProxy() {
        return proxy;
    }

    public final void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public final boolean getMux() {
        return mux;
    }

    public final String getProtocolKey() {
        return protocolKey;
    }

    public final void setProtocolKey(String protocolKey) {
        this.protocolKey = protocolKey;
    }

    public final String getConfigData() {
        return configData;
    }

    public final boolean isSelected() {
        return isSelected;
    }

    public final void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public final boolean isImported() {
        return isImported;
    }

    public final boolean getHideStats() {
        return hideStats;
    }

    public final boolean getUseSni() {
        return useSni;
    }

    public final boolean getUseCdn() {
        return useCdn;
    }

    public final boolean getUseTls() {
        return useTls;
    }

    public final void setUseTls(boolean useTls) {
        this.useTls = useTls;
    }

    public final String getTransport() {
        return transport;
    }

    public final void setTransport(String transport) {
        this.transport = transport;
    }

    public final String getExpiryDate() {
        return expiryDate;
    }

    public final String getLockedHwid() {
        return lockedHwid;
    }

    public final boolean isLocked() {
        return isLocked;
    }

    public final String getDescription() {
        return description;
    }

    public final String getTweakName() {
        return tweakName;
    }

    public final void setTweakName(String tweakName) {
        this.tweakName = tweakName;
    }

    public final int getServerIndex() {
        return serverIndex;
    }

    public final void setServerIndex(int serverIndex) {
        this.serverIndex = serverIndex;
    }

    @Override
    public String toString() {
        return "VpnProfile(id=" + id + ", name=" + name + ", type=" + type + ", username=" + username + ", password=" + password + ", host=" + host + ", port=" + port + ", sni=" + sni + ", payload=" + payload + ", ns=" + ns + ", pubkey=" + pubkey + ", resolver=" + resolver + ", path=" + path + ", headerHost=" + headerHost + ", proxy=" + proxy + ", mux=" + mux + ", protocolKey=" + protocolKey + ", configData=" + configData + ", isSelected=" + isSelected + ", isImported=" + isImported + ", hideStats=" + hideStats + ", useSni=" + useSni + ", useCdn=" + useCdn + ", useTls=" + useTls + ", transport=" + transport + ", expiryDate=" + expiryDate + ", lockedHwid=" + lockedHwid + ", isLocked=" + isLocked + ", description=" + description + ", tweakName=" + tweakName + ", serverIndex=" + serverIndex + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VpnProfile)) return false;
        VpnProfile that = (VpnProfile) o;
        return Objects.equals(id, that.id)
                && Objects.equals(name, that.name)
                && type == that.type
                && Objects.equals(username, that.username)
                && Objects.equals(password, that.password)
                && Objects.equals(host, that.host)
                && Objects.equals(port, that.port)
                && Objects.equals(sni, that.sni)
                && Objects.equals(payload, that.payload)
                && Objects.equals(ns, that.ns)
                && Objects.equals(pubkey, that.pubkey)
                && Objects.equals(resolver, that.resolver)
                && Objects.equals(path, that.path)
                && Objects.equals(headerHost, that.headerHost)
                && Objects.equals(proxy, that.proxy)
                && mux == that.mux
                && Objects.equals(protocolKey, that.protocolKey)
                && Objects.equals(configData, that.configData)
                && isSelected == that.isSelected
                && isImported == that.isImported
                && hideStats == that.hideStats
                && useSni == that.useSni
                && useCdn == that.useCdn
                && useTls == that.useTls
                && Objects.equals(transport, that.transport)
                && Objects.equals(expiryDate, that.expiryDate)
                && Objects.equals(lockedHwid, that.lockedHwid)
                && isLocked == that.isLocked
                && Objects.equals(description, that.description)
                && Objects.equals(tweakName, that.tweakName)
                && serverIndex == that.serverIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, type, username, password, host, port, sni, payload, ns, pubkey, resolver, path, headerHost, proxy, mux, protocolKey, configData, isSelected, isImported, hideStats, useSni, useCdn, useTls, transport, expiryDate, lockedHwid, isLocked, description, tweakName, serverIndex);
    }
}

/*
 * Immutable value pairing a connection's parameters with its local port, a native flag and a
 * resolved IP. equals, hashCode and toString all cover the same four fields.
 */
package com.selvino.fp_vpn_pro;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileConnection {
    public final String resolvedIp;
    public final boolean isNative;
    public final int localPort;
    public final ConnectionParams params;

    public ProfileConnection(boolean isNative, int localPort, ConnectionParams params, String resolvedIp) {
        this.isNative = isNative;
        this.localPort = localPort;
        this.params = params;
        this.resolvedIp = resolvedIp;
    }

    public final int getLocalPort() {
        return this.localPort;
    }

    @Override // java.lang.Object
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProfileConnection)) {
            return false;
        }
        ProfileConnection that = (ProfileConnection) other;
        if (this.isNative != that.isNative) {
            return false;
        }
        if (this.localPort != that.localPort) {
            return false;
        }
        // Intrinsics.areEqual treats two nulls as equal, so null params match null params.
        if (!Intrinsics.areEqual(this.params, that.params)) {
            return false;
        }
        return Intrinsics.areEqual(this.resolvedIp, that.resolvedIp);
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Standard 31-multiplier hash over the four fields in the order equals checks them; null
        // params count as 0, while resolvedIp is called directly, so hashCode needs it non-null.
        return ((((Boolean.hashCode(this.isNative) * 31) + Integer.hashCode(this.localPort)) * 31 + (this.params == null ? 0 : this.params.hashCode())) * 31) + this.resolvedIp.hashCode();
    }

    @Override // java.lang.Object
    public String toString() {
        return "ProfileConnection(isNative=" + this.isNative + ", localPort=" + this.localPort + ", params=" + this.params + ", resolvedIp=" + this.resolvedIp + ")";
    }
}

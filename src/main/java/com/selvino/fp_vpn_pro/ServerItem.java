/*
 * Immutable server entry pairing a numeric index with a display name and an address. It gives a
 * field-by-field string form, hash and equality, so two items match only when all three fields
 * match.
 */
package com.selvino.fp_vpn_pro;

import kotlin.jvm.internal.Intrinsics;

public final class ServerItem {
    public final int index;
    public final String name;
    public final String address;
    
    /**
     * Both strings are checked for null here, so hashCode and equals can use them directly.
     */
    public ServerItem(int index, String name, String address) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(address, "address");
        this.index = index;
        this.name = name;
        this.address = address;
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ServerItem(index=");
        sb.append(this.index);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", address=");
        sb.append(this.address);
        sb.append(')');
        return sb.toString();
    }
    
    @Override
    public int hashCode() {
        // Integer.hashCode returns the index itself; index 2 contributes 2*31*31 = 1922, plus 31
        // times the name hash plus the address hash.
        return (Integer.hashCode(this.index) * 31 + this.name.hashCode()) * 31 + (this.address.hashCode());
    }
    
    @Override
    public boolean equals(final Object o) {
        boolean equal = false;
        if (this == o)
            return true;
        if (!(o instanceof ServerItem))
            return false;
        final ServerItem item = (ServerItem)o;
        if (this.index != item.index)
            return false;
        if (!Intrinsics.areEqual(this.name, item.name))
            return false;
        if (Intrinsics.areEqual(this.address, item.address))
            equal = true;
        return equal;
    }
}

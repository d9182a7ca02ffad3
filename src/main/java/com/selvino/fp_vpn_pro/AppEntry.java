/*
 * Holds one app's display name, package name and icon as an immutable value. It gives a
 * field-by-field string form, hash and equality, so entries can be compared or kept in hashed
 * collections.
 */
package com.selvino.fp_vpn_pro;

import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class AppEntry {
    public final String name;
    public final String packageName;
    public final Drawable icon;
    
    /**
     * Only name is checked for null here; packageName and icon are stored as given.
     */
    public AppEntry(String name, String packageName, Drawable icon) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("AppEntry(name=");
        sb.append(this.name);
        sb.append(", packageName=");
        sb.append(this.packageName);
        sb.append(", icon=");
        sb.append(this.icon);
        sb.append(')');
        return sb.toString();
    }
    
    @Override
    public int hashCode() {
        // Folds the three field hashes with the multiplier 31, in the same order that equals
        // compares them, so equal entries give equal hashes.
        return (this.name.hashCode() * 31 + this.packageName.hashCode()) * 31 + (this.icon.hashCode());
    }
    
    @Override
    public boolean equals(final Object o) {
        boolean iconsEqual = false;
        if (this == o)
            return true;
        if (!(o instanceof AppEntry))
            return false;
        final AppEntry appEntry = (AppEntry)o;
        if (!Intrinsics.areEqual(this.name, appEntry.name))
            return false;
        if (!Intrinsics.areEqual(this.packageName, appEntry.packageName))
            return false;
        // Icons count as equal only when areEqual holds for the two drawables, so equality depends
        // on the drawable class's own equals.
        if (Intrinsics.areEqual(this.icon, appEntry.icon))
            iconsEqual = true;
        return iconsEqual;
    }
}

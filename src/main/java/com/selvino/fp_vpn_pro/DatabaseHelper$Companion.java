/*
 * An empty companion holder with no state; both constructors only create the instance.
 */
package com.selvino.fp_vpn_pro;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DatabaseHelper$Companion {
   public DatabaseHelper$Companion(DefaultConstructorMarker constructorMarker) {
      this();
   }

   private DatabaseHelper$Companion() {
   }
}

package com.selvino.fp_vpn_pro;

/**
 * Holds no state. The public constructor ignores its marker argument and forwards to the private
 * one.
 */
public final class DatabaseHelper$Companion {
   public DatabaseHelper$Companion(E1.d_2 constructorMarker) {
      this();
   }

   private DatabaseHelper$Companion() {
   }
}

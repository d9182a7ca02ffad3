/*
 * Reacts to broadcasts for the VPN tunnel service in one of two modes set at construction. Any
 * non-zero mode treats every broadcast as a manual test and calls autoReconnect. Mode 0 acts only
 * on screen-on, user-present and device-idle-change actions. In that mode it proceeds only if the
 * device is not idle, the service is running and the status is "Connecté". It then tells the
 * sing-box command server about the wake and resets its network. Finally, the service's connection
 * monitor is rescheduled to run 1.5 s later.
 */
package com.selvino.fp_vpn_pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import dev.epro.singbox.libbox.CommandServer;

import kotlin.jvm.internal.Intrinsics;

public final class VpnWakeReceiver extends BroadcastReceiver {
   public final int mode;
   public final VpnTunnelService service;

   public VpnWakeReceiver(VpnTunnelService service, int mode) {
      super();
      this.mode = mode;
      this.service = service;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      int mode = this.mode;
      VpnTunnelService service = this.service;
      if (mode != 0) {
         Log.i("VpnService", "Received manual test reconnection broadcast.");
         service.autoReconnect();
      } else {
         Runnable monitor = service.connectionMonitor;
         if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
               Log.v("VpnService", "Received screen/device state action: ".concat(action));
               // The hash only picks which single action string to compare; equals decides, so a
               // hash collision cannot match the wrong action.
               int hash = action.hashCode();
               boolean isWakeAction;
               if (hash == -1454123155) {
                  isWakeAction = action.equals("android.intent.action.SCREEN_ON");
               } else if (hash == 823795052) {
                  isWakeAction = action.equals("android.intent.action.USER_PRESENT");
               } else {
                  isWakeAction = hash == 870701415 && action.equals("android.os.action.DEVICE_IDLE_MODE_CHANGED");
               }

               if (isWakeAction) {
                  // "power" is Context.POWER_SERVICE. A null or differently typed result counts as
                  // not idle.
                  Object systemService = service.getSystemService("power");
                  PowerManager powerManager;
                  if (systemService instanceof PowerManager) {
                     powerManager = (PowerManager) systemService;
                  } else {
                     powerManager = null;
                  }

                  // DEVICE_IDLE_MODE_CHANGED also arrives on entering idle, and the
                  // isDeviceIdleMode check skips that case. The status must equal "Connecté"
                  // exactly.
                  if ((powerManager == null || !powerManager.isDeviceIdleMode())
                     && VpnTunnelService.running
                     && Intrinsics.areEqual(VpnTunnelService.statusLabel, "Connecté")) {
                     Log.i("VpnService", "Device exited sleep/idle mode. Notifying SingBox and scheduling quick tunnel health check.");
                     app.engine.SingBoxEngine engine = service.singBoxEngine;
                     if (engine != null) {
                        try {
                           Log.d("SingBoxEngine", "Notifying Sing-box command server of device wake / idle exit...");
                           // wake and resetNetwork are each skipped when engine.commandServer is null. A
                           // failure in either is only logged, and the health check is still
                           // scheduled.
                           CommandServer server = (CommandServer) engine.commandServer;
                           if (server != null) {
                              server.wake();
                           }

                           CommandServer resetServer = (CommandServer) engine.commandServer;
                           if (resetServer != null) {
                              resetServer.resetNetwork();
                           }
                        } catch (Exception e) {
                           Log.w("SingBoxEngine", "Error notifying Sing-box wake: " + e.getMessage());
                        }
                     }

                     // Removing all pending runs before posting means repeated wake broadcasts
                     // push the check back to 1500 ms after the latest one instead of stacking
                     // runs.
                     service.mainHandler.removeCallbacks(monitor);
                     service.mainHandler.postDelayed(monitor, 1500L);
                  }
               }
            }
         }
      }
   }
}

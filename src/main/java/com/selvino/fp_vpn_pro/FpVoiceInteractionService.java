/*
 * Runs as the system voice interaction service and publishes its live instance in a static field,
 * so other code can reach it. The field is set on create and again when ready, and cleared on
 * destroy.
 */
package com.selvino.fp_vpn_pro;

import android.service.voice.VoiceInteractionService;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

public final class FpVoiceInteractionService extends VoiceInteractionService {
    /**
     * Volatile so a write made in a lifecycle callback is seen by reads on other threads.
     */
    public static volatile FpVoiceInteractionService instance;

    public static Boolean enabled = null;
    
    @Override
    public void onCreate() {
        super.onCreate();
        FpVoiceInteractionService.instance = this;
        Log.d("FpVoiceService", "FpVoiceInteractionService onCreate");
    }
    
    @Override
    public void onReady() {
        super.onReady();
        FpVoiceInteractionService.instance = this;
        Log.d("FpVoiceService", "FpVoiceInteractionService onReady");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears only its own reference, so a newer instance stored first is left in place.
        if (Intrinsics.areEqual(FpVoiceInteractionService.instance, this)) {
            FpVoiceInteractionService.instance = null;
        }
    }
}

package com.selvino.fp_vpn_pro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.voice.VoiceInteractionSession;
import android.util.Log;

import app.dispatch.TaskRunner;

/**
 * A voice-interaction session that asks the system settings screen to switch airplane mode on or
 * off.
 */
public final class AirplaneModeVoiceSession extends VoiceInteractionSession {
    public AirplaneModeVoiceSession(Context context) {
        super(context);
    }

    @Override // android.service.voice.VoiceInteractionSession
    public void onCreate() {
        super.onCreate();
        try {
            // A zero dim amount keeps the session window from darkening the screen. Failures are
            // swallowed because this is only cosmetic.
            if (getWindow() != null && getWindow().getWindow() != null) {
                getWindow().getWindow().setDimAmount(0.0f);
            }
        } catch (Exception ignored) {
        }
    }

    @Override // android.service.voice.VoiceInteractionSession
    public void onShow(Bundle args, int showFlags) {
        boolean enable;
        super.onShow(args, showFlags);
        if (args != null) {
            // An explicit argument takes precedence, and a missing key reads as false.
            enable = args.getBoolean("enable_airplane");
        } else {
            // Consume the pending request left by the service
            Boolean pending = FpVoiceInteractionService.enabled;
            FpVoiceInteractionService.enabled = null;
            // When no request is pending, the session defaults to enabling airplane mode. Clearing
            // the field means a later show without arguments also falls back to true.
            enable = pending != null ? pending.booleanValue() : true;
        }
        Log.d("FpVoiceSession", "VoiceSession onShow triggered: enable=" + enable);
        try {
            Intent intent = new Intent("android.settings.VOICE_CONTROL_AIRPLANE_MODE");
            intent.addCategory("android.intent.category.VOICE");
            intent.setClassName("com.android.settings", "com.android.settings.AirplaneModeVoiceActivity");
            intent.putExtra("airplane_mode_enabled", enable);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startVoiceActivity(intent);
            Log.d("FpVoiceSession", "startVoiceActivity launched for enable=" + enable);
        } catch (Exception e) {
            // A launch failure is only logged. The delayed runnable below is still scheduled.
            Log.e("FpVoiceSession", "startVoiceActivity error: " + e.getMessage(), e);
        }
        // The runnable fires 1200 ms later on the main thread, whether or not the launch
        // succeeded.
        new Handler(Looper.getMainLooper()).postDelayed(new TaskRunner(11, this), 1200L);
    }
}

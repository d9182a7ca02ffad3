/*
 * Hands the system a new AirplaneModeVoiceSession for each session it requests, without reading
 * the args bundle.
 */
package com.selvino.fp_vpn_pro;

import android.os.Bundle;
import android.service.voice.VoiceInteractionSession;
import android.service.voice.VoiceInteractionSessionService;

public final class FpVoiceInteractionSessionService extends VoiceInteractionSessionService {
    @Override
    public VoiceInteractionSession onNewSession(Bundle args) {
        return new AirplaneModeVoiceSession(this);
    }
}

package com.selvino.fp_vpn_pro;

import android.content.Intent;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

/**
 * The recognitionService that Android requires of every voice interaction service
 * (res/xml/voice_interaction_service.xml). The app's assistant only toggles airplane mode and
 * recognizes no speech, so each request ends in an error.
 */
public final class FpRecognitionService extends RecognitionService {
    @Override
    protected void onStartListening(Intent recognizerIntent, Callback listener) {
        try {
            listener.error(SpeechRecognizer.ERROR_CLIENT);
        } catch (RemoteException ignored) {
        }
    }

    @Override
    protected void onCancel(Callback listener) {
    }

    @Override
    protected void onStopListening(Callback listener) {
    }
}

/*
 * Contract for trial results: remaining seconds, whether it is new, and a message, or an error
 * message.
 */
package com.selvino.fp_vpn_pro;

public interface ApiClient$TrialCallback {
    void onSuccess(int remainingSeconds, boolean isNew, String message);

    void onFailure(String error);
}

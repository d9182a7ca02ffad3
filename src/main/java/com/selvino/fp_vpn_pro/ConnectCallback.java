package com.selvino.fp_vpn_pro;

/**
 * Result of one tunnel attempt: success, or failure with its message. The callers name the one
 * method three ways; each implementation overrides one of onResult and onReconnectResult, and a
 * dropped connection is reported through onConnectionLost.
 */
public interface ConnectCallback {
    default void onResult(String message, boolean success) {
        onReconnectResult(message, success);
    }

    default void onReconnectResult(String message, boolean success) {
        onResult(message, success);
    }

    default void onConnectionLost(String message, boolean success) {
        onResult(message, success);
    }
}

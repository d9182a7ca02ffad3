package com.selvino.fp_vpn_pro;

/** Receives the JSON messages of the tunnel's ping monitor. */
public interface ConnectionListener {
    void onMessage(String json);
}

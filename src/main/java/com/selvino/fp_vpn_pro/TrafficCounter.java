package com.selvino.fp_vpn_pro;

/** Byte totals of one tunnel connection, sent (tx) and received (rx). */
public final class TrafficCounter {
    public volatile long txBytes;
    public volatile long rxBytes;
}

package com.selvino.fp_vpn_pro;

/** A tunnel connection that keeps its own traffic totals. */
public final class TunnelConnection {
    public final TrafficCounter stats = new TrafficCounter();
}

/*
 * Self-rescheduling runnable for the tunnel service that does one of two jobs, chosen by taskType.
 * Type 0 starts a VpnCheckTask thread and reposts itself on checkHandler while the service is
 * running and its status text is Connecté. Any other type runs a once-a-second statistics tick on
 * statsHandler. The tick shares counters with the service (tickCount, nextTaskTick, baselines and
 * last totals), sums sent and received bytes, and passes the per-tick deltas to the static
 * trafficListener. Each loop stops once its condition fails, because nothing is reposted.
 */
package com.selvino.fp_vpn_pro;

import android.net.TrafficStats;

import java.util.ArrayList;

import app.vpn.check.VpnCheckTask;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ServiceTickTask implements Runnable {
    /**
     * 0 selects the connection check loop; any other value selects the statistics tick.
     */
    public final int taskType;
    public final VpnTunnelService service;

    public ServiceTickTask(VpnTunnelService service, int taskType) {
        this.taskType = taskType;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                {
                    // Repeated connection check while the tunnel reports connected
                    VpnTunnelService service = this.service;
                    if (VpnTunnelService.isRunning && Intrinsics.areEqual(VpnTunnelService.statusText, "Connect\u00e9")) {
                        boolean frequentCheck = service.needsFrequentCheck();
                        // Checks run every 8 seconds when needsFrequentCheck is true and every 10
                        // seconds otherwise; the same flag is passed to the check task.
                        long delay = frequentCheck ? 8000L : 10000L;
                        new Thread(new VpnCheckTask(service, frequentCheck, 2)).start();
                        service.checkHandler.postDelayed(this, delay);
                    }
                    return;
                }
            default:
                {
                    // Once per second: sample traffic totals and report the deltas
                    VpnTunnelService service = this.service;
                    if (VpnTunnelService.isRunning) {
                        long ticks = service.tickCount;
                        long rxDelta = 0L;
                        // The first tick, and every tick that reaches nextTaskTick, starts a
                        // VpnServiceTask thread and schedules the next one 50 to 74 ticks later.
                        // For example, Math.random() of 0.5 gives 12 + 50 = 62.
                        if (ticks == 0L || ticks >= service.nextTaskTick) {
                            long interval = (long) (Math.random() * 25.0) + 50L;
                            service.nextTaskTick = service.tickCount + interval;
                            new Thread(new VpnServiceTask(service, 6)).start();
                        }
                        service.tickCount += 1L;
                        // Totals come either from the tunnel's own counters (main connection plus
                        // every extra connection, with a missing counter counted as 0) or from the
                        // app UID's system counters minus baseTxBytes and baseRxBytes.
                        boolean useConnectionCounters = service.useConnectionCounters;
                        int rxIndex = 0;
                        long txTotal;
                        if (useConnectionCounters) {
                            TunnelConnection mainConnection = service.mainConnection;
                            TrafficCounter counter;
                            if (mainConnection != null && (counter = mainConnection.stats) != null) {
                                txTotal = counter.txBytes;
                            } else {
                                txTotal = 0L;
                            }
                            ArrayList connections = service.extraConnections;
                            int size = connections.size();
                            int txIndex = 0;
                            while (txIndex < size) {
                                Object connection = connections.get(txIndex);
                                txIndex++;
                                TrafficCounter connectionCounter = ((TunnelConnection) connection).stats;
                                txTotal += connectionCounter != null ? connectionCounter.txBytes : 0L;
                            }
                        } else {
                            long uidTxBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());
                            // -1 means the system counter is unavailable, and a value below the
                            // baseline is treated as 0, so the total is never negative.
                            if (uidTxBytes != -1L) {
                                long baseTx = service.baseTxBytes;
                                if (uidTxBytes >= baseTx) {
                                    txTotal = uidTxBytes - baseTx;
                                } else {
                                    txTotal = 0L;
                                }
                            } else {
                                txTotal = 0L;
                            }
                        }
                        long rxTotal;
                        if (service.useConnectionCounters) {
                            TunnelConnection mainConnection = service.mainConnection;
                            TrafficCounter counter;
                            if (mainConnection != null && (counter = mainConnection.stats) != null) {
                                rxTotal = counter.rxBytes;
                            } else {
                                rxTotal = 0L;
                            }
                            ArrayList connections = service.extraConnections;
                            int size = connections.size();
                            while (rxIndex < size) {
                                Object connection = connections.get(rxIndex);
                                rxIndex++;
                                TrafficCounter connectionCounter = ((TunnelConnection) connection).stats;
                                rxTotal += connectionCounter != null ? connectionCounter.rxBytes : 0L;
                            }
                        } else {
                            long uidRxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
                            if (uidRxBytes != -1L) {
                                long baseRx = service.baseRxBytes;
                                if (uidRxBytes >= baseRx) {
                                    rxTotal = uidRxBytes - baseRx;
                                } else {
                                    rxTotal = 0L;
                                }
                            } else {
                                rxTotal = 0L;
                            }
                        }
                        long lastTx = service.lastTxBytes;
                        // The delta is 0 on the first sample, while lastTx is still 0, and when
                        // the total shrank; for example, a last total of 1000 and a new one of
                        // 1500 gives 500.
                        long txDelta = lastTx > 0L && txTotal >= lastTx ? txTotal - lastTx : 0L;
                        long lastRx = service.lastRxBytes;
                        if (lastRx > 0L && rxTotal >= lastRx) {
                            rxDelta = rxTotal - lastRx;
                        }
                        // Totals are stored even when the delta was forced to 0, so after a
                        // counter reset the next delta is measured from the smaller value.
                        service.lastTxBytes = txTotal;
                        service.lastRxBytes = rxTotal;
                        Function2 listener = VpnTunnelService.trafficListener;
                        if (listener != null) {
                            // Receives sent bytes then received bytes for this tick.
                            listener.invoke(txDelta, rxDelta);
                        }
                        // Reposted only while running, so clearing isRunning stops the tick after
                        // its current run.
                        service.statsHandler.postDelayed(this, 1000L);
                    }
                    return;
                }
        }
    }
}

package com.ralvidor.forever.free.vpn.bean;

/**
 * The tunnel's traffic: totals since the tunnel started (fed by TrafficMonitorThread) and the rates
 * between two updateRate() calls.
 */
public class TrafficMonitor {
    public static long txRate, rxRate, txTotal, rxTotal;
    private static long lastTx, lastRx;
    private static long baseTx = -1, baseRx = -1;

    /** Takes the byte counters; the first call after reset() is the base. */
    public static synchronized void update(long tx, long rx) {
        if (baseTx < 0) {
            baseTx = tx;
            baseRx = rx;
        }
        txTotal = tx - baseTx;
        rxTotal = rx - baseRx;
    }

    /** Rates since the previous call; true when a rate changed. */
    public static synchronized boolean updateRate() {
        long tx = txTotal - lastTx, rx = rxTotal - lastRx;
        lastTx = txTotal;
        lastRx = rxTotal;
        boolean changed = tx != txRate || rx != rxRate;
        txRate = tx;
        rxRate = rx;
        return changed;
    }

    public static synchronized void reset() {
        txRate = rxRate = txTotal = rxTotal = lastTx = lastRx = 0;
        baseTx = baseRx = -1;
    }
}

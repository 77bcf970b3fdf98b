/*
 * Once a second, passes the uid-wide sent and received byte counts to TrafficMonitor. This
 * continues until stopThread() clears the flag and interrupts the sleep.
 */
package com.ralvidor.forever.free.vpn.util;

import android.net.TrafficStats;
import android.os.Process;

import com.ralvidor.forever.free.vpn.bean.TrafficMonitor;

/** Feeds TrafficMonitor once a second with the app's byte counters, where the core's traffic goes. */
public class TrafficMonitorThread extends Thread {
    private volatile boolean running = true;

    @Override
    public void run() {
        while (running) {
            // TrafficStats returns UNSUPPORTED (-1) when counts are unavailable; max clamps that
            // to 0.
            TrafficMonitor.update(Math.max(0, TrafficStats.getUidTxBytes(Process.myUid())),
                    Math.max(0, TrafficStats.getUidRxBytes(Process.myUid())));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the loop at once instead of waiting out the
                // second.
                return;
            }
        }
    }

    public void stopThread() {
        running = false;
        interrupt();
    }
}

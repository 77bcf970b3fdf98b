/*
 * Drives one run of the core on its own thread. The core gets the tunnel's raw fd plus a
 * JPPackFlow that writes back to the same descriptor, and the thread then blocks until the core
 * stops. The tunnel is closed on every exit path. stopThread() stops the core and also interrupts,
 * which ends a blocked wait.
 */
package com.ralvidor.forever.free.vpn.util;

import android.os.ParcelFileDescriptor;

import com.ralvidor.forever.free.vpn.base.Constant;
import com.ralvidor.forever.free.vpn.service.JPPackFlow;
import com.ralvidor.forever.free.vpn.service.JPService;

import java.io.FileOutputStream;

import v2ray.Instance;

/**
 * Runs the v2ray core on the tunnel and reports CONNECTING, CONNECTED, and STOPPED when it stops or
 * the core refuses the config.
 */
public class JPThread extends Thread {
    private final JPService service;
    private final ParcelFileDescriptor tunnel;
    private final Instance instance;
    private final String config;

    public JPThread(JPService service, ParcelFileDescriptor tunnel, Instance instance, String config) {
        this.service = service;
        this.tunnel = tunnel;
        // A null instance is replaced with a fresh one, so callers may pass an existing core or
        // none.
        this.instance = instance != null ? instance : new Instance();
        this.config = config;
    }

    @Override
    public void run() {
        service.changeState(Constant.CONNECTING);
        try {
            // If start throws, CONNECTED is skipped and the general catch leads straight to
            // closing the tunnel.
            instance.start(config, tunnel.getFd(), new JPPackFlow(new FileOutputStream(tunnel.getFileDescriptor())));
            service.changeState(Constant.CONNECTED);
            // Blocks here for as long as the core runs, so CONNECTED lasts for the life of the
            // tunnel.
            instance.waitStopped();
        } catch (InterruptedException stopped) {
            // stopThread() before the core was waited for
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failure while closing the tunnel is swallowed, so STOPPED is still reported.
        try {
            tunnel.close();
        } catch (Exception ignored) {
        }
        service.changeState(Constant.STOPPED);
    }

    public void stopThread() {
        instance.stop();
        interrupt();
    }
}

package com.ralvidor.forever.free.vpn.bean;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Measures the delay to an address with one echo probe and reports it to the listener; n is the
 * probe's number.
 */
public class BeanPing implements Runnable {
    private static final int TIMEOUT_MS = 2000;
    private final InetAddress address;
    private final PingListener listener;

    public interface PingListener {
        void onPing(long time, int n);

        void onPingException(Exception e, int n);
    }

    public BeanPing(InetAddress address, PingListener listener) {
        this.address = address;
        this.listener = listener;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        try {
            if (address.isReachable(TIMEOUT_MS)) {
                listener.onPing(System.currentTimeMillis() - start, 1);
            } else {
                listener.onPingException(new IOException(address.getHostAddress() + " is unreachable"), 1);
            }
        } catch (IOException e) {
            listener.onPingException(e, 1);
        }
    }
}

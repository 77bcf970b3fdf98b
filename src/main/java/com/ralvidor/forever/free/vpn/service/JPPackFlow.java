/*
 * Passes each packet from the v2ray core to the given output stream, one write per packet.
 */
package com.ralvidor.forever.free.vpn.service;

import java.io.FileOutputStream;
import java.io.IOException;

import v2ray.PacketFlow;

public class JPPackFlow implements PacketFlow {
    private FileOutputStream flowOutputStream;

    public JPPackFlow(final FileOutputStream flowOutputStream) {
        this.flowOutputStream = flowOutputStream;
    }

    @Override
    public void writePacket(byte[] packet) {
        // An IOException drops that packet without any report, so the core never learns that a
        // write failed.
        try {
            flowOutputStream.write(packet);
        } catch (IOException ignored) {
        }

    }
}

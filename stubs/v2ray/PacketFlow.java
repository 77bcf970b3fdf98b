package v2ray;

/** Stand-in for the v2ray core's packet callback: the core hands packets back to the tunnel through it. */
public interface PacketFlow {
    void writePacket(byte[] packet);
}

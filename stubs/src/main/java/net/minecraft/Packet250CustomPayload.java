// Stand-in for the game's mod data packet: a channel name and its bytes.
package net.minecraft;

public class Packet250CustomPayload extends Packet {
    public final String channel;
    public final byte[] data;

    public Packet250CustomPayload(String channel, byte[] data) {
        this.channel = channel;
        this.data = data;
    }

    @Override
    public void processPacket(NetHandler handler) {
        handler.handleCustomPayload(this);
    }
}

// Stand-in for the game's chat packet, both ways.
package net.minecraft;

public class Packet3Chat extends Packet {
    public final ChatMessageComponent message;

    public Packet3Chat(ChatMessageComponent message) {
        this.message = message;
    }

    @Override
    public void processPacket(NetHandler handler) {
        handler.handleChat(this);
    }
}

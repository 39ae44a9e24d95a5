// Stand-in for the game's client end of the connection: keeps the chat it receives and reads mod
// packets with their registered readers.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import moddedmite.rustedironcore.network.PacketReader;

public class NetClientHandler extends NetHandler {
    private final INetworkManager netManager;
    public final List<ChatMessageComponent> receivedChat = new CopyOnWriteArrayList<>();
    public EntityClientPlayerMP player;

    public NetClientHandler(INetworkManager netManager) {
        this.netManager = netManager;
        netManager.setNetHandler(this);
    }

    public void addToSendQueue(Packet packet) {
        netManager.addToSendQueue(packet);
    }

    public void processReadPackets() {
        netManager.processReadPackets();
    }

    @Override
    public void handleChat(Packet3Chat packet) {
        // The message is only kept in a list here; the game's client handler prints it in the chat
        // window.
        receivedChat.add(packet.message);
    }

    @Override
    public void handleCustomPayload(Packet250CustomPayload packet) {
        moddedmite.rustedironcore.network.Packet modPacket = PacketReader.readClientPacket(packet.channel, packet.data);
        if (modPacket != null) {
            modPacket.apply(player);
        }
    }
}

// Stand-in for the game's server end of a player's connection: chat lines starting with "/" run as
// the player's commands.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class NetServerHandler extends NetHandler {
    private final MinecraftServer mcServer;
    public final INetworkManager netManager;
    public ServerPlayer playerEntity;
    public boolean connectionClosed;

    public NetServerHandler(MinecraftServer server, INetworkManager netManager, ServerPlayer player) {
        this.mcServer = server;
        this.netManager = netManager;
        this.playerEntity = player;
        netManager.setNetHandler(this);
        player.playerNetServerHandler = this;
    }

    public void networkTick() {
        netManager.processReadPackets();
    }

    public void sendPacketToPlayer(Packet packet) {
        netManager.addToSendQueue(packet);
    }

    @Override
    public void handleChat(Packet3Chat packet) {
        // Lines not starting with "/" are dropped here; the game's server sends them as chat to
        // every player.
        String line = packet.message.getText();
        if (line != null && line.startsWith("/")) {
            mcServer.getCommandManager().executeCommand(playerEntity, line, false);
        }
    }

    @Override
    public void handleCustomPayload(Packet250CustomPayload packet) {
    }
}

// Stand-in for Rusted Iron Core's sending side: a packet goes as bytes through the player's connection.
package moddedmite.rustedironcore.network;

import net.minecraft.Packet250CustomPayload;
import net.minecraft.ServerPlayer;
import net.minecraft.server.MinecraftServer;

public final class Network {
    private Network() {
    }

    public static void sendToAllPlayers(Packet packet) {
        MinecraftServer server = MinecraftServer.getServer();
        if (server == null) {
            return;
        }
        for (ServerPlayer player : server.getConfigurationManager().playerEntityList) {
            sendToClient(player, packet);
        }
    }

    public static void sendToClient(ServerPlayer player, Packet packet) {
        PacketByteBuf buf = new PacketByteBuf();
        packet.write(buf);
        player.playerNetServerHandler.sendPacketToPlayer(
                new Packet250CustomPayload(packet.getChannel().toString(), buf.toByteArray()));
    }
}

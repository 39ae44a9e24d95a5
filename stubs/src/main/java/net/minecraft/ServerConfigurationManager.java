// Stand-in for the game's player list: logs players in and out, respawns them and knows the ops.
package net.minecraft;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;

public class ServerConfigurationManager {
    private final MinecraftServer mcServer;
    public final List<ServerPlayer> playerEntityList = new CopyOnWriteArrayList<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();

    public ServerConfigurationManager(MinecraftServer server) {
        this.mcServer = server;
    }

    /**
     * A player arriving over a connection: its handler is set up and the player logged in.
     */
    public void initializeConnectionToPlayer(INetworkManager netManager, ServerPlayer player) {
        NetServerHandler handler = new NetServerHandler(mcServer, netManager, player);
        player.theItemInWorldManager.initializeGameType(player.worldObj.getWorldInfo().getGameType());
        playerLoggedIn(player);
        mcServer.getNetworkThread().addPlayer(handler);
    }

    public void playerLoggedIn(ServerPlayer player) {
        playerEntityList.add(player);
    }

    public void playerLoggedOut(ServerPlayer player) {
        playerEntityList.remove(player);
        player.playerNetServerHandler.connectionClosed = true;
    }

    public ServerPlayer getPlayerForUsername(String name) {
        for (ServerPlayer player : playerEntityList) {
            if (player.getCommandSenderName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Makes a new player of the same name at the dimension's spawn, on the same connection.
     */
    public ServerPlayer respawnPlayer(ServerPlayer oldPlayer, int dimension, boolean fromEnd) {
        WorldServer world = mcServer.worldServerForDimension(dimension);
        // fromEnd is ignored here; in the game it decides how much of the old player's state the
        // new one copies.
        ServerPlayer player = new ServerPlayer(mcServer, world, oldPlayer.getCommandSenderName(), new ItemInWorldManager(world));
        player.theItemInWorldManager.initializeGameType(oldPlayer.theItemInWorldManager.getGameType());
        player.playerNetServerHandler = oldPlayer.playerNetServerHandler;
        player.playerNetServerHandler.playerEntity = player;
        playerEntityList.remove(oldPlayer);
        playerEntityList.add(player);
        return player;
    }

    /**
     * This stand-in keeps no chunks around players, so a move needs no update.
     */
    public void serverUpdateMountedMovingPlayer(ServerPlayer player) {
    }

    /**
     * This stand-in keeps nothing on disk.
     */
    public void saveAllPlayerData() {
    }

    /**
     * This stand-in sends no player list to clients.
     */
    public void sendPlayerInfoToAllPlayers(boolean immediate) {
    }

    public void addOp(String name) {
        ops.add(name.toLowerCase());
    }

    public boolean isPlayerOpped(String name) {
        return ops.contains(name.toLowerCase());
    }
}

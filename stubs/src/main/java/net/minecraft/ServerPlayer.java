// Stand-in for the game's server-side player, reached through its connection's handler.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class ServerPlayer extends EntityPlayer {
    private final MinecraftServer mcServer;
    public final ItemInWorldManager theItemInWorldManager;
    public NetServerHandler playerNetServerHandler;

    public ServerPlayer(MinecraftServer server, World world, String username, ItemInWorldManager itemInWorldManager) {
        super(world, username);
        this.mcServer = server;
        this.theItemInWorldManager = itemInWorldManager;
    }

    /**
     * Moves the player's life on by one tick.
     */
    public void onUpdateEntity() {
        ++ticksExisted;
    }

    @Override
    public void sendChatToPlayer(ChatMessageComponent message) {
        playerNetServerHandler.sendPacketToPlayer(new Packet3Chat(message));
    }

    /**
     * Ops have level 2; everyone else level 0.
     */
    @Override
    public boolean canCommandSenderUseCommand(int level, String commandName) {
        // commandName is ignored here; the game lets anyone run a few commands, such as help.
        int own = mcServer.getConfigurationManager().isPlayerOpped(getCommandSenderName()) ? 2 : 0;
        return level <= own;
    }
}

// Stand-in for the game's command sender type.
package net.minecraft;

public interface ICommandSender {
    String getCommandSenderName();

    void sendChatToPlayer(ChatMessageComponent message);

    boolean canCommandSenderUseCommand(int level, String commandName);

    /**
     * Null for a sender with no place in a world, such as the server console.
     */
    ChunkCoordinates getPlayerCoordinates();

    World getEntityWorld();
}

// Stand-in for the game's client-side player: what it types goes to the server as chat.
package net.minecraft;

public class EntityClientPlayerMP extends EntityPlayer {
    public final NetClientHandler sendQueue;

    public EntityClientPlayerMP(World world, String username, NetClientHandler sendQueue) {
        super(world, username);
        this.sendQueue = sendQueue;
        sendQueue.player = this;
    }

    /**
     * Sends a chat line to the server; a line starting with "/" runs there as a command.
     */
    public void sendChatMessage(String line) {
        sendQueue.addToSendQueue(new Packet3Chat(ChatMessageComponent.createFromText(line)));
    }

    @Override
    public void sendChatToPlayer(ChatMessageComponent message) {
        sendQueue.receivedChat.add(message);
    }

    @Override
    public boolean canCommandSenderUseCommand(int level, String commandName) {
        return false;
    }
}

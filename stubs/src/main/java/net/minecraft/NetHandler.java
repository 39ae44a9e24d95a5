// Stand-in for the game's packet handler type.
package net.minecraft;

public abstract class NetHandler {
    public abstract void handleChat(Packet3Chat packet);

    public abstract void handleCustomPayload(Packet250CustomPayload packet);
}

// Stand-in for the game's packet: handed to the receiving end's handler.
package net.minecraft;

public abstract class Packet {
    public abstract void processPacket(NetHandler handler);
}

// Stand-in for the game's connection type.
package net.minecraft;

import java.net.SocketAddress;

public interface INetworkManager {
    void setNetHandler(NetHandler netHandler);

    void addToSendQueue(Packet packet);

    void wakeThreads();

    /**
     * Hands every packet that has arrived to this end's handler.
     */
    void processReadPackets();

    int clearReceivedPackets();

    SocketAddress getSocketAddress();

    void serverShutdown();

    int packetSize();

    void networkShutdown(String reason, Object... args);

    void closeConnections();
}

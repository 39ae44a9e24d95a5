// Stand-in for the game's in-memory connection between a single-player client and its server:
// two ends, each sending into the other's queue.
package net.minecraft;

import java.net.SocketAddress;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MemoryConnection implements INetworkManager {
    private final Queue<Packet> readPackets = new ConcurrentLinkedQueue<>();
    private final MemoryConnection peer;
    private NetHandler netHandler;

    public MemoryConnection() {
        this.peer = new MemoryConnection(this);
    }

    private MemoryConnection(MemoryConnection peer) {
        this.peer = peer;
    }

    public MemoryConnection getPeer() {
        return peer;
    }

    @Override
    public void setNetHandler(NetHandler netHandler) {
        this.netHandler = netHandler;
    }

    @Override
    public void addToSendQueue(Packet packet) {
        peer.readPackets.add(packet);
    }

    @Override
    public void wakeThreads() {
    }

    @Override
    public void processReadPackets() {
        Packet packet;
        while ((packet = readPackets.poll()) != null) {
            packet.processPacket(netHandler);
        }
    }

    @Override
    public int clearReceivedPackets() {
        int count = readPackets.size();
        readPackets.clear();
        return count;
    }

    @Override
    public SocketAddress getSocketAddress() {
        return null;
    }

    @Override
    public void serverShutdown() {
    }

    @Override
    public int packetSize() {
        return readPackets.size();
    }

    /**
     * This does nothing here; the game's connection records the reason and hands it to its handler
     * on the next read.
     */
    @Override
    public void networkShutdown(String reason, Object... args) {
    }

    @Override
    public void closeConnections() {
        netHandler = null;
    }
}

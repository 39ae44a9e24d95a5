// Stand-in for the game's server network: each tick, every open connection's packets are handled.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkListenThread {
    private final List<NetServerHandler> connections = new CopyOnWriteArrayList<>();

    public void addPlayer(NetServerHandler handler) {
        connections.add(handler);
    }

    public void networkTick() {
        for (NetServerHandler handler : connections) {
            if (handler.connectionClosed) {
                connections.remove(handler);
            } else {
                handler.networkTick();
            }
        }
    }
}

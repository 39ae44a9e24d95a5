// Stand-in for Rusted Iron Core's event handlers: the tick listeners that the server calls each tick.
package moddedmite.rustedironcore.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import moddedmite.rustedironcore.api.event.listener.ITickListener;

import net.minecraft.server.MinecraftServer;

public final class Handlers {
    public static final TickHandler Tick = new TickHandler();

    private Handlers() {
    }

    public static final class TickHandler {
        private final List<ITickListener> listeners = new CopyOnWriteArrayList<>();

        public void register(ITickListener listener) {
            listeners.add(listener);
        }

        public void onServerTick(MinecraftServer server) {
            for (ITickListener listener : listeners) {
                listener.onServerTick(server);
            }
        }
    }
}

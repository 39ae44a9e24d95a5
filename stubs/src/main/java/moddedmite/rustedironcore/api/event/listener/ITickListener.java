// Stand-in for Rusted Iron Core's tick listener type.
package moddedmite.rustedironcore.api.event.listener;

import net.minecraft.server.MinecraftServer;

public interface ITickListener {
    void onServerTick(MinecraftServer server);
}

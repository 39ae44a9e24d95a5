// Stand-in for Rusted Iron Core's packet reader registry: the client reads a channel's bytes with it.
package moddedmite.rustedironcore.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.ResourceLocation;

public final class PacketReader {
    private static final Map<String, Function<PacketByteBuf, ? extends Packet>> CLIENT_READERS = new ConcurrentHashMap<>();

    private PacketReader() {
    }

    public static void registerClientPacketReader(ResourceLocation channel, Function<PacketByteBuf, ? extends Packet> reader) {
        CLIENT_READERS.put(channel.toString(), reader);
    }

    /**
     * Reads a packet that arrived on a channel; null when no reader is registered for it.
     */
    public static Packet readClientPacket(String channel, byte[] data) {
        Function<PacketByteBuf, ? extends Packet> reader = CLIENT_READERS.get(channel);
        return reader == null ? null : reader.apply(new PacketByteBuf(data));
    }
}

// Stand-in for Rusted Iron Core's mod packet: written to bytes on one side, read and applied on the other.
package moddedmite.rustedironcore.network;

import net.minecraft.EntityPlayer;
import net.minecraft.ResourceLocation;

public interface Packet {
    void write(PacketByteBuf buf);

    void apply(EntityPlayer player);

    ResourceLocation getChannel();
}

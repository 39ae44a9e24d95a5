/*
 * Registers the client-side reader that rebuilds tick state packets from buffers arriving on their
 * channel.
 */
package com.mimelia.carpet.network;

import com.mimelia.carpet.network.S2C.S2CTickStatePacket;

import moddedmite.rustedironcore.network.PacketReader;

public class CarpetPacketHandler {
    public static void registerAllPackets() {
        PacketReader.registerClientPacketReader(S2CTickStatePacket.CHANNEL, S2CTickStatePacket::new);
    }
}

/*
 * Carries the server's TPS value, timer speed and auto-sync flag to the client on the
 * carpet:s2c_tick_state channel, and on the client copies them into ClientTickRateState. Values
 * are clamped both when the packet is built for sending and when it is read from a buffer.
 */
package com.mimelia.carpet.network.S2C;

import com.mimelia.carpet.util.ClientTickRateState;

import moddedmite.rustedironcore.network.Packet;
import moddedmite.rustedironcore.network.PacketByteBuf;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.EntityPlayer;
import net.minecraft.ResourceLocation;

public class S2CTickStatePacket implements Packet {
    public static final ResourceLocation CHANNEL = new ResourceLocation("carpet", "s2c_tick_state");
    private final float serverTps;
    private final float timerSpeed;
    private final boolean autoSync;

    public S2CTickStatePacket(float serverTps, float timerSpeed, boolean autoSync) {
        this.serverTps = clampTps(serverTps);
        this.timerSpeed = clampTimerSpeed(timerSpeed);
        this.autoSync = autoSync;
    }

    /**
     * Reads in the same order write uses, two floats then a boolean; changing one side alone
     * breaks decoding.
     */
    public S2CTickStatePacket(PacketByteBuf buf) {
        this.serverTps = clampTps(buf.readFloat());
        this.timerSpeed = clampTimerSpeed(buf.readFloat());
        this.autoSync = buf.readBoolean();
    }

    @Override
    public void write(PacketByteBuf buf) {
        buf.writeFloat(serverTps);
        buf.writeFloat(timerSpeed);
        buf.writeBoolean(autoSync);
    }

    /**
     * Runs on the client only; the ClientTickRateState setters clamp again, so stored values stay
     * in range.
     */
    @Environment(EnvType.CLIENT)
    @Override
    public void apply(EntityPlayer player) {
        ClientTickRateState.setServerTps(serverTps);
        ClientTickRateState.setTimerSpeed(timerSpeed);
        ClientTickRateState.setAutoSync(autoSync);
    }

    @Override
    public ResourceLocation getChannel() {
        return CHANNEL;
    }

    /**
     * NaN or infinite input becomes 20; other values are held in 0.1 to 10000, so 50000 gives
     * 10000 and 0 gives 0.1.
     */
    private static float clampTps(float tps) {
        if (Float.isNaN(tps) || Float.isInfinite(tps)) {
            return ClientTickRateState.DEFAULT_SERVER_TPS;
        }
        return Math.max(0.1f, Math.min(10000.0f, tps));
    }

    /**
     * Same rule for timer speed with range 0.1 to 20; NaN or infinite input gives 1, and 25 gives
     * 20.
     */
    private static float clampTimerSpeed(float speed) {
        if (Float.isNaN(speed) || Float.isInfinite(speed)) {
            return ClientTickRateState.DEFAULT_TIMER_SPEED;
        }
        return Math.max(0.1f, Math.min(20.0f, speed));
    }
}

/*
 * Binds the TPS increase and decrease hotkeys to callbacks. When pressed, a callback reads the
 * last known server TPS, adds or subtracts the configured step, clamps the result, and sends a
 * "/tick rate" chat command from the local player. register must run before the hotkeys can do
 * anything.
 */
package com.mimelia.carpet.input;

import com.mimelia.carpet.config.CarpetConfig;
import com.mimelia.carpet.util.ClientTickRateState;

import fi.dy.masa.malilib.hotkeys.IHotkeyCallback;
import fi.dy.masa.malilib.hotkeys.IKeybind;
import fi.dy.masa.malilib.hotkeys.KeyAction;

import java.util.Locale;

import net.minecraft.EntityClientPlayerMP;
import net.minecraft.Minecraft;

public final class CarpetHotkeys {
    /**
     * Same bounds as the tpsAdjustStep range, so the result always stays between 0.1 and 10000.
     */
    private static final float MIN_TPS = 0.1f;
    private static final float MAX_TPS = 10000.0f;

    private CarpetHotkeys() {
    }

    public static void register() {
        CarpetConfig.tpsIncreaseKey.getKeybind().setCallback(new AdjustTpsCallback(1));
        CarpetConfig.tpsDecreaseKey.getKeybind().setCallback(new AdjustTpsCallback(-1));
    }

    private static final class AdjustTpsCallback implements IHotkeyCallback {
        private final int sign;

        AdjustTpsCallback(int sign) {
            this.sign = sign;
        }

        @Override
        public boolean onKeyAction(KeyAction action, IKeybind key) {
            EntityClientPlayerMP player = Minecraft.getMinecraft().thePlayer;
            if (player == null) {
                // With no player there is nothing to send the command from, so the key press is
                // reported as not handled.
                return false;
            }

            double step = CarpetConfig.tpsAdjustStep.getDoubleValue();
            float current = ClientTickRateState.getServerTps();
            // Example: TPS 20, step 10, increase gives 30; TPS 5, step 10, decrease gives -5,
            // which is clamped up to 0.1.
            float target = (float) Math.max(MIN_TPS, Math.min(MAX_TPS, current + (sign * step)));
            player.sendChatMessage("/tick rate " + formatTps(target));
            return true;
        }

        private static String formatTps(float tps) {
            // Values within 0.0001 of a whole number are printed as integers, so 30.0 becomes "30"
            // while 0.1 becomes "0.100".
            if (Math.abs(tps - Math.round(tps)) < 0.0001f) {
                return Integer.toString(Math.round(tps));
            }
            return String.format(Locale.ROOT, "%.3f", tps);
        }
    }
}

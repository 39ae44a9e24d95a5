/*
 * Sets the client timer speed from ClientTickRateState at the start of each game loop iteration.
 * When no world is loaded, it clears that state and restores the default speed.
 */
package com.mimelia.carpet.mixin;

import com.mimelia.carpet.util.ClientTickRateState;

import net.minecraft.Minecraft;
import net.minecraft.Timer;
import net.minecraft.WorldClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public class MinecraftClientTickRateMixin {
    @Shadow private Timer timer;
    @Shadow public WorldClient theWorld;

    @Inject(method = "runGameLoop", at = @At("HEAD"))
    private void carpet$applyClientTimerSpeed(CallbackInfo ci) {
        // Without a world, the state is reset so that a changed speed or TPS does not carry over
        // into the next world joined.
        if (theWorld == null) {
            ClientTickRateState.reset();
            timer.timerSpeed = ClientTickRateState.DEFAULT_TIMER_SPEED;
            return;
        }
        timer.timerSpeed = ClientTickRateState.getTimerSpeed();
    }
}

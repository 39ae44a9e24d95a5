/*
 * Times each sendPlayerInfoToAllPlayers call and reports the elapsed nanoseconds to TickController
 * under the players section. The boolean argument has no effect on the timing.
 */
package com.mimelia.carpet.mixin;

import com.mimelia.carpet.util.TickController;

import net.minecraft.ServerConfigurationManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerConfigurationManager.class)
public class ServerConfigurationManagerTickHealthMixin {
    /**
     * Zero means no measurement is in progress, and it is cleared again after each report.
     */
    @Unique
    private long tickController$startNanos = 0L;

    @Inject(method = "sendPlayerInfoToAllPlayers", at = @At("HEAD"))
    private void tickController$onPlayersUpdateStart(boolean immediate, CallbackInfo ci) {
        this.tickController$startNanos = System.nanoTime();
    }

    @Inject(method = "sendPlayerInfoToAllPlayers", at = @At("RETURN"))
    private void tickController$onPlayersUpdateEnd(boolean immediate, CallbackInfo ci) {
        // Reports only when a start time was recorded, then resets it so the next call begins from
        // zero.
        if (this.tickController$startNanos != 0L) {
            TickController.recordSectionNanos(TickController.SECTION_PLAYERS, System.nanoTime() - this.tickController$startNanos);
            this.tickController$startNanos = 0L;
        }
    }
}

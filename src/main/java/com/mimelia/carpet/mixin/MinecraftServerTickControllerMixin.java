/*
 * Hooks the server main loop so TickController can change its pace and profile it. The loop clock
 * is replaced by TickController's adjusted time, which is reset when run starts. Sleeps are
 * skipped while a warp is active. Each tick is bracketed by start and end calls. The time spent in
 * updateTimeLightAndEntities and in the save step is recorded by section.
 */
package com.mimelia.carpet.mixin;

import com.mimelia.carpet.util.TickController;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public abstract class MinecraftServerTickControllerMixin {
    @Unique private long tickController$updateTimeStartNanos = 0L;
    @Unique private long tickController$saveStartNanos = 0L;

    @Inject(method = "run", at = @At("HEAD"))
    private void tickController$resetClockOnRunStart(CallbackInfo ci) {
        // Resets the adjusted clock before the loop reads it through the redirect below, so timing
        // starts fresh for each server run.
        TickController.resetAdjustedClock();
    }

    @Redirect(
            method = "run",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/MinecraftServer;getSystemTimeMillis()J")
    )
    private long tickController$adjustedServerClock() {
        // Every getSystemTimeMillis call inside run returns TickController's adjusted time instead
        // of the real system time.
        return TickController.getAdjustedTimeMillis();
    }

    @Redirect(
            method = "run",
            at = @At(value = "INVOKE", target = "Ljava/lang/Thread;sleep(J)V")
    )
    private void tickController$skipSleepDuringWarp(long millis) throws InterruptedException {
        // During a warp the loop does not wait between ticks. Otherwise the original sleep runs
        // unchanged.
        if (!TickController.isWarpActive()) {
            Thread.sleep(millis);
        }
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void tickController$onServerTickStart(CallbackInfo ci) {
        // Called before the world ticks, so TickController can decide whether worlds process this
        // server tick. WorldServerTickControllerMixin reads that decision.
        TickController.onServerTickStart((MinecraftServer) (Object) this);
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void tickController$onServerTickEnd(CallbackInfo ci) {
        TickController.onServerTickEnd((MinecraftServer) (Object) this);
    }

    @Inject(method = "updateTimeLightAndEntities", at = @At("HEAD"))
    private void tickController$profileUpdateTimeStart(CallbackInfo ci) {
        this.tickController$updateTimeStartNanos = System.nanoTime();
    }

    @Inject(method = "updateTimeLightAndEntities", at = @At("RETURN"))
    private void tickController$profileUpdateTimeEnd(CallbackInfo ci) {
        // Zero marks no pending start. Clearing it after reporting keeps a later return from
        // reporting the same span twice.
        if (this.tickController$updateTimeStartNanos != 0L) {
            TickController.recordSectionNanos(TickController.SECTION_UPDATE_TIME_ENTITIES, System.nanoTime() - this.tickController$updateTimeStartNanos);
            this.tickController$updateTimeStartNanos = 0L;
        }
    }

    /**
     * The save section runs from just before saveAllPlayerData to just after saveAllWorlds (in
     * profileSaveEnd), so it covers both save calls.
     */
    @Inject(
            method = "tick",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/ServerConfigurationManager;saveAllPlayerData()V", shift = At.Shift.BEFORE)
    )
    private void tickController$profileSaveStart(CallbackInfo ci) {
        this.tickController$saveStartNanos = System.nanoTime();
    }

    @Inject(
            method = "tick",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/MinecraftServer;saveAllWorlds(ZZ)V", shift = At.Shift.AFTER)
    )
    private void tickController$profileSaveEnd(CallbackInfo ci) {
        if (this.tickController$saveStartNanos != 0L) {
            TickController.recordSectionNanos(TickController.SECTION_SAVE, System.nanoTime() - this.tickController$saveStartNanos);
            this.tickController$saveStartNanos = 0L;
        }
    }
}

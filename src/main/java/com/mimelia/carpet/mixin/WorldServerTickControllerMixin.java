/*
 * Makes WorldServer.tick and updateEntities run only on server ticks that TickController allows,
 * and times the ones that do run. Both methods are cancelled at their start when TickController
 * says to skip, which freezes world and entity updates for that server tick. Durations go to
 * TickController under the world tick and world entities sections.
 */
package com.mimelia.carpet.mixin;

import com.mimelia.carpet.util.TickController;

import net.minecraft.WorldServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WorldServer.class)
public class WorldServerTickControllerMixin {
    @Unique private long tickController$worldTickStartNanos = 0L;
    @Unique private long tickController$entityTickStartNanos = 0L;

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void tickController$onWorldTickStart(CallbackInfo ci) {
        // Cancelling at HEAD skips the whole world tick body for this server tick.
        if (!TickController.shouldProcessWorldTickThisServerTick()) {
            ci.cancel();
            return;
        }
        // Set only when the tick actually runs. On a skipped tick the start stays zero, so the end
        // hook records nothing.
        this.tickController$worldTickStartNanos = System.nanoTime();
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void tickController$onWorldTickEnd(CallbackInfo ci) {
        if (this.tickController$worldTickStartNanos != 0L) {
            TickController.recordSectionNanos(TickController.SECTION_WORLD_TICK, System.nanoTime() - this.tickController$worldTickStartNanos);
            this.tickController$worldTickStartNanos = 0L;
        }
    }

    @Inject(method = "updateEntities", at = @At("HEAD"), cancellable = true)
    private void tickController$onUpdateEntitiesStart(CallbackInfo ci) {
        // Checked separately because updateEntities is skipped under the same rule as tick, which
        // keeps entities frozen together with the world.
        if (!TickController.shouldProcessWorldTickThisServerTick()) {
            ci.cancel();
            return;
        }
        this.tickController$entityTickStartNanos = System.nanoTime();
    }

    @Inject(method = "updateEntities", at = @At("RETURN"))
    private void tickController$onUpdateEntitiesEnd(CallbackInfo ci) {
        // A zero start means the update was skipped or already reported, so no duration is
        // recorded.
        if (this.tickController$entityTickStartNanos != 0L) {
            TickController.recordSectionNanos(TickController.SECTION_WORLD_ENTITIES, System.nanoTime() - this.tickController$entityTickStartNanos);
            this.tickController$entityTickStartNanos = 0L;
        }
    }
}

/*
 * Runs fake-player updates from each server tick, but only on ticks where TickController allows
 * entities to tick.
 */
package com.mimelia.carpet.util;

import moddedmite.rustedironcore.api.event.listener.ITickListener;

import net.minecraft.server.MinecraftServer;

public final class FakePlayerTickListener implements ITickListener {
    @Override
    public void onServerTick(MinecraftServer server) {
        if (!TickController.shouldTickEntitiesThisServerTick()) {
            return;
        }
        FakePlayerController.tickFakePlayers();
    }
}

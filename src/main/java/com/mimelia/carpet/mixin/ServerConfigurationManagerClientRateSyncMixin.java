/*
 * Sends each player, as they finish joining, the server's current tick state, so the client starts
 * with the same values as the server.
 */
package com.mimelia.carpet.mixin;

import com.mimelia.carpet.network.S2C.S2CTickStatePacket;
import com.mimelia.carpet.util.TickController;

import moddedmite.rustedironcore.network.Network;

import net.minecraft.INetworkManager;
import net.minecraft.ServerConfigurationManager;
import net.minecraft.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerConfigurationManager.class)
public class ServerConfigurationManagerClientRateSyncMixin {
    @Inject(method = "initializeConnectionToPlayer", at = @At("RETURN"))
    private void carpet$syncClientRateOnJoin(INetworkManager networkManager, ServerPlayer player, CallbackInfo ci) {
        // The packet carries the target TPS narrowed to float, the client timer speed and the
        // auto-sync flag. It is sent after initializeConnectionToPlayer returns, so the player's
        // connection is already set up.
        Network.sendToClient(
                player,
                new S2CTickStatePacket(
                        (float) TickController.getTargetTps(),
                        TickController.getClientTimerSpeed(),
                        TickController.isClientRateAutoSync()
                )
        );
    }
}

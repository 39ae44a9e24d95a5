/*
 * Makes server-side players that FakePlayerController marks as invincible, looked up by command
 * sender name, ignore incoming damage. It does this by ending attackEntityFrom at its start.
 */
package com.mimelia.carpet.mixin;

import com.mimelia.carpet.util.FakePlayerController;

import net.minecraft.Damage;
import net.minecraft.EntityDamageResult;
import net.minecraft.EntityPlayer;
import net.minecraft.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityPlayer.class)
public abstract class EntityPlayerInvincibleMixin {
    @Inject(method = "attackEntityFrom", at = @At("HEAD"), cancellable = true)
    private void carpet$cancelDamageIfFakeInvincible(Damage damage, CallbackInfoReturnable<EntityDamageResult> cir) {
        EntityPlayer self = (EntityPlayer) (Object) this;
        // Client-side player entities are left alone.
        if (!(self instanceof ServerPlayer)) {
            return;
        }
        if (FakePlayerController.isInvincible(self.getCommandSenderName())) {
            // Setting a return value cancels the method, so attackEntityFrom returns null and
            // applies no damage.
            cir.setReturnValue(null);
        }
    }
}

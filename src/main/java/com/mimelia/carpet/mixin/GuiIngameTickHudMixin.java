/*
 * Draws the tick-rate HUD above the hotbar after the normal overlay. It runs only when the option
 * is on, a player exists and no screen is open. Lines appear for auto-sync, a non-default client
 * timer speed and a non-default server TPS. Values come from ClientTickRateState.
 */
package com.mimelia.carpet.mixin;

import com.mimelia.carpet.config.CarpetConfig;
import com.mimelia.carpet.util.ClientTickRateState;

import net.minecraft.FontRenderer;
import net.minecraft.Gui;
import net.minecraft.GuiIngame;
import net.minecraft.Minecraft;
import net.minecraft.ScaledResolution;
import net.minecraft.Translator;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GuiIngame.class)
public abstract class GuiIngameTickHudMixin extends Gui {
    @Shadow @Final private Minecraft mc;

    @Inject(method = "renderGameOverlay", at = @At("RETURN"))
    private void carpet$renderTickHud(float partialTicks, boolean hasScreen, int mouseX, int mouseY, CallbackInfo ci) {
        if (!CarpetConfig.showTickHud.getBooleanValue()) {
            return;
        }
        if (mc == null || mc.thePlayer == null) {
            return;
        }
        if (hasScreen) {
            return;
        }

        boolean tpsDefault = ClientTickRateState.isServerTpsDefault();
        boolean speedDefault = ClientTickRateState.isTimerSpeedDefault();
        boolean autoSync = ClientTickRateState.isAutoSync();
        // Nothing differs from normal play, so no lines are drawn.
        if (tpsDefault && speedDefault && !autoSync) {
            return;
        }

        ScaledResolution sr = new ScaledResolution(mc.gameSettings, mc.displayWidth, mc.displayHeight);
        int screenWidth = sr.getScaledWidth();
        int screenHeight = sr.getScaledHeight();
        FontRenderer font = mc.fontRenderer;

        // Aligned with the left edge of the 182-pixel-wide hotbar, e.g. scaled width 320 gives x =
        // 69. The first line sits 59 pixels above the bottom of the screen.
        int armorLeft = screenWidth / 2 - 91;
        int lineY = screenHeight - 49 - 10;
        int lineHeight = 10;

        // Lines stack upward: each drawn line moves lineY 10 pixels up. From the bottom, the order
        // is sync status, client speed, then server TPS, and a line is left out when its condition
        // is false.
        if (autoSync) {
            String label = Translator.get("carpet.hud.sync.on");
            font.drawStringWithShadow(Translator.getFormatted("carpet.hud.sync", label), armorLeft, lineY, 0x55FF55);
            lineY -= lineHeight;
        }

        if (!speedDefault) {
            font.drawStringWithShadow(Translator.getFormatted("carpet.hud.clientspeed", ClientTickRateState.getTimerSpeed()), armorLeft, lineY, 0xFFFF55);
            lineY -= lineHeight;
        }

        if (!tpsDefault) {
            font.drawStringWithShadow(Translator.getFormatted("carpet.hud.servertps", ClientTickRateState.getServerTps()), armorLeft, lineY, 0xFFFFFF);
        }
    }
}

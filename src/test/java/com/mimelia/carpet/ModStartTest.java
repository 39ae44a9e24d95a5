/*
 * Checks that the mod loader merged every mixin listed in carpet.mixins.json into the game classes
 * and that the mod then started. It compares the listed mixin class names against the MixinMerged
 * marks found on the methods of eight target classes, in both directions. It then checks a
 * translation, two config values read from the file Game writes, that each command name is
 * registered, and that a spawned fake keeps ticking.
 */
package com.mimelia.carpet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mimelia.carpet.config.CarpetConfig;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.EntityPlayer;
import net.minecraft.EntityTracker;
import net.minecraft.GuiIngame;
import net.minecraft.Minecraft;
import net.minecraft.NetworkListenThread;
import net.minecraft.ServerConfigurationManager;
import net.minecraft.Translator;
import net.minecraft.WorldServer;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

class ModStartTest {
    @Test
    void loaderAppliesEveryMixinAndStartsTheMod() {
        // Using Game boots the shared game if no earlier test has done so, and the reset puts the
        // tick state back to its defaults before the checks.
        Game.reset();
        JsonObject config = JsonParser.parseReader(new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream("carpet.mixins.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        Set<String> declared = new HashSet<>();
        for (JsonElement name : config.getAsJsonArray("mixins")) {
            // Each full name is the config's package plus the short name listed, which is the form
            // the MixinMerged mark gives.
            declared.add(config.get("package").getAsString() + "." + name.getAsString());
        }
        Set<String> applied = new HashSet<>();
        // Only these eight classes are scanned, so a mixin aimed at any other class would be
        // missing from the applied set and fail the check.
        for (Class<?> target : List.of(MinecraftServer.class, WorldServer.class, EntityTracker.class, NetworkListenThread.class,
                ServerConfigurationManager.class, EntityPlayer.class, Minecraft.class, GuiIngame.class)) {
            for (Method method : target.getDeclaredMethods()) {
                MixinMerged mark = method.getAnnotation(MixinMerged.class);
                if (mark != null) {
                    applied.add(mark.mixin());
                }
            }
        }
        // Nine mixins are listed, and the set equality makes sure each one was applied and that no
        // unlisted mixin was.
        assertEquals(9, declared.size());
        assertEquals(declared, applied);

        assertEquals("The game is frozen", Translator.get("commands.carpet.tick.freeze.enabled"));
        assertTrue(CarpetConfig.showTickHud.getBooleanValue());
        // 1 is the value from the config file Game wrote before the boot.
        assertEquals(1.0D, CarpetConfig.fakeAutoRespawnSeconds.getDoubleValue());
        for (String command : new String[] {"/player list", "/bot list", "/tick", "/tickhealth 1", "/th 1"}) {
            // Only "not found" counts as a failure here, so a refusal or a usage message still
            // shows that the command, including the aliases /bot and /th, is registered.
            assertFalse(Game.keys(command).contains("commands.generic.notFound"), command);
            Game.waitTicks(2);
        }
        // The tick listener moves a fake on.
        Game.type("/player spawn Bob");
        int lived = Game.player("Bob").ticksExisted;
        Game.waitTicks(2);
        assertTrue(Game.player("Bob").ticksExisted > lived);
        // This class has no @AfterEach, so the fake is removed and the tick state reset here.
        Game.reset();
    }
}

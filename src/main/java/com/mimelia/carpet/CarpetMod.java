/*
 * Sets up the mod at startup: it registers the resource domain, loads the config and hands it to
 * malilib's config manager, then registers hotkeys, packets, a per-tick listener for fake players
 * and the subscriber that adds commands.
 */
package com.mimelia.carpet;

import com.mimelia.carpet.config.CarpetConfig;
import com.mimelia.carpet.input.CarpetHotkeys;
import com.mimelia.carpet.network.CarpetPacketHandler;
import com.mimelia.carpet.util.FakePlayerTickListener;

import fi.dy.masa.malilib.config.ConfigManager;

import moddedmite.rustedironcore.api.event.Handlers;

import net.fabricmc.api.ModInitializer;
import net.xiaoyu233.fml.ModResourceManager;
import net.xiaoyu233.fml.reload.event.MITEEvents;

public class CarpetMod implements ModInitializer {

    public static final String NAMESPACE = "carpet";

    @Override
    public void onInitialize() {
        ModResourceManager.addResourcePackDomain(NAMESPACE);
        // The same singleton is loaded first and then registered, so both calls act on one shared
        // config instance.
        CarpetConfig.getInstance().load();
        ConfigManager.getInstance().registerConfig(CarpetConfig.getInstance());
        CarpetHotkeys.register();
        CarpetPacketHandler.registerAllPackets();
        Handlers.Tick.register(new FakePlayerTickListener());
        MITEEvents.MITE_EVENT_BUS.register(new FMLEvents());
    }
}

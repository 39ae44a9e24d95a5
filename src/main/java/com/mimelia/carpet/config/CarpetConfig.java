/*
 * Declares the mod's client options and groups them into "hud", "tick" and "hotkey" tabs. A static
 * block builds those tabs and the single CarpetConfig instance, which getInstance returns. Java
 * runs static initializers in textual order, so the option fields and the lists below are set
 * before that block reads them. The value list given to SimpleConfigs holds the HUD and tick
 * options, and the two hotkeys are passed to it separately.
 */
package com.mimelia.carpet.config;

import fi.dy.masa.malilib.config.ConfigTab;
import fi.dy.masa.malilib.config.SimpleConfigs;
import fi.dy.masa.malilib.config.options.ConfigBase;
import fi.dy.masa.malilib.config.options.ConfigBoolean;
import fi.dy.masa.malilib.config.options.ConfigDouble;
import fi.dy.masa.malilib.config.options.ConfigHotkey;

import java.util.ArrayList;
import java.util.List;

public class CarpetConfig extends SimpleConfigs {
    public static final ConfigBoolean showTickHud = new ConfigBoolean("carpet.showTickHud", false, "carpet.showTickHud");
    /**
     * The step that CarpetHotkeys adds to or subtracts from the server TPS: default 10, allowed
     * range 0.1 to 10000.
     */
    public static final ConfigDouble tpsAdjustStep = new ConfigDouble("carpet.tpsAdjustStep", 10.0D, 0.1D, 10000.0D, false, "carpet.tpsAdjustStep");
    public static final ConfigDouble fakeAutoRespawnSeconds = new ConfigDouble("carpet.fakeAutoRespawnSeconds", 5.0D, 1.0D, 3600.0D, false, "carpet.fakeAutoRespawnSeconds");
    public static final ConfigHotkey tpsIncreaseKey = new ConfigHotkey("carpet.tpsIncreaseKey", "", "carpet.tpsIncreaseKey");
    public static final ConfigHotkey tpsDecreaseKey = new ConfigHotkey("carpet.tpsDecreaseKey", "", "carpet.tpsDecreaseKey");
    /**
     * Assigned only in the static block at the end of the class, after the tab lists it depends on
     * exist.
     */
    private static final CarpetConfig Instance;

    public CarpetConfig(String name, List<ConfigHotkey> hotkeys, List<ConfigBase<?>> values) {
        super(name, hotkeys, values);
    }

    public List<ConfigTab> getConfigTabs() {
        return tabs;
    }

    public static CarpetConfig getInstance() {
        return Instance;
    }

    /**
     * These lists are declared after the option fields, so they capture options that already exist
     * rather than nulls.
     */
    public static final List<ConfigBase<?>> Hud = List.of(showTickHud);
    public static final List<ConfigBase<?>> Tick = List.of(tpsAdjustStep, fakeAutoRespawnSeconds);
    public static final List<ConfigHotkey> Hotkeys = List.of(tpsIncreaseKey, tpsDecreaseKey);
    public static final List<ConfigBase<?>> Total = new ArrayList<>();
    public static final List<ConfigTab> tabs = new ArrayList<>();
    static {
        Total.addAll(Hud);
        Total.addAll(Tick);
        tabs.add(new ConfigTab("hud", Hud));
        tabs.add(new ConfigTab("tick", Tick));
        // Copied into a new list so that the hotkey tab gets the same ConfigBase element type as
        // the other tabs.
        List<ConfigBase<?>> hotkeyTab = new ArrayList<>(Hotkeys);
        tabs.add(new ConfigTab("hotkey", hotkeyTab));
        Instance = new CarpetConfig("Carpet", Hotkeys, Total);
    }
}

/*
 * Supplies the mod menu with a config screen factory that builds the shared CarpetConfig
 * instance's screen on top of the given parent screen.
 */
package com.mimelia.carpet.compat;

import com.mimelia.carpet.config.CarpetConfig;

import io.github.prospector.modmenu.api.ConfigScreenFactory;
import io.github.prospector.modmenu.api.ModMenuApi;

public class ModMenuImpl implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> CarpetConfig.getInstance().getConfigScreen(parent);
    }
}

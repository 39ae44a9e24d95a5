// Stand-in for MaLiLib's config registry; it also hands a key press to the hotkeys bound to that key.
package fi.dy.masa.malilib.config;

import fi.dy.masa.malilib.config.options.ConfigHotkey;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private final List<SimpleConfigs> configs = new CopyOnWriteArrayList<>();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void registerConfig(SimpleConfigs config) {
        configs.add(config);
    }

    /**
     * The game calls this when a key is pressed; true when a callback handled it.
     */
    public boolean onKeyPressed(String key) {
        boolean handled = false;
        for (SimpleConfigs config : configs) {
            for (ConfigHotkey hotkey : config.getHotkeys()) {
                handled |= hotkey.onKeyPressed(key);
            }
        }
        return handled;
    }
}

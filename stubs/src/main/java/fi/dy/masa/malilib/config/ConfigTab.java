// Stand-in for MaLiLib's config screen tab.
package fi.dy.masa.malilib.config;

import fi.dy.masa.malilib.config.options.ConfigBase;

import java.util.List;

public class ConfigTab {
    private final String name;
    private final List<ConfigBase<?>> configs;

    public ConfigTab(String name, List<ConfigBase<?>> configs) {
        this.name = name;
        this.configs = configs;
    }

    public String getName() {
        return name;
    }
}

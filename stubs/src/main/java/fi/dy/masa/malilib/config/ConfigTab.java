// Stand-in for MaLiLib's config screen tab.
package fi.dy.masa.malilib.config;

import fi.dy.masa.malilib.config.options.ConfigBase;

import java.util.List;

public class ConfigTab {
    private final String name;

    /**
     * The option list is dropped here, so a tab keeps only its name; MaLiLib's tab keeps its
     * options to show them on its page.
     */
    public ConfigTab(String name, List<ConfigBase<?>> configs) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

// Stand-in for MaLiLib's config screen: its tabs, and the screen it returns to.
package fi.dy.masa.malilib.gui;

import fi.dy.masa.malilib.config.ConfigTab;

import java.util.List;

import net.minecraft.GuiScreen;

public class GuiConfigs extends GuiScreen {
    private final GuiScreen parent;
    private final List<ConfigTab> tabs;

    public GuiConfigs(GuiScreen parent, List<ConfigTab> tabs) {
        this.parent = parent;
        this.tabs = tabs;
    }

    public GuiScreen getParent() {
        return parent;
    }

    public List<ConfigTab> getTabs() {
        return tabs;
    }
}

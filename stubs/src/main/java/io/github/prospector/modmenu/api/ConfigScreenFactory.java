// Stand-in for ModMenu's config screen factory: a screen made from the screen that opens it.
package io.github.prospector.modmenu.api;

import net.minecraft.GuiScreen;

@FunctionalInterface
public interface ConfigScreenFactory<S extends GuiScreen> {
    S create(GuiScreen parent);
}

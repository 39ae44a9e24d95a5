// Stand-in for ModMenu's "Config" button: opens the screens of the "modmenu" entrypoints.
package io.github.prospector.modmenu;

import io.github.prospector.modmenu.api.ModMenuApi;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.GuiScreen;
import net.xiaoyu233.fml.FishModLoader;

public final class ModMenu {
    private ModMenu() {
    }

    /**
     * Builds every entrypoint's screen at once, where ModMenu builds one mod's screen only when
     * its config button is pressed.
     */
    public static List<GuiScreen> openConfigScreens(GuiScreen parent) {
        List<GuiScreen> screens = new ArrayList<>();
        for (ModMenuApi api : FishModLoader.getEntrypoints("modmenu", ModMenuApi.class)) {
            screens.add(api.getModConfigScreenFactory().create(parent));
        }
        return screens;
    }
}

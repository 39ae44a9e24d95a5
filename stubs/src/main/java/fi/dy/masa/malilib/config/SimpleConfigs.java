// Stand-in for MaLiLib's config set: options saved by name in config/<name>.json in the game folder.
package fi.dy.masa.malilib.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.dy.masa.malilib.config.options.ConfigBase;
import fi.dy.masa.malilib.config.options.ConfigHotkey;
import fi.dy.masa.malilib.gui.GuiConfigs;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.GuiScreen;

public abstract class SimpleConfigs {
    private final String name;
    private final List<ConfigHotkey> hotkeys;
    private final List<ConfigBase<?>> values;

    public SimpleConfigs(String name, List<ConfigHotkey> hotkeys, List<ConfigBase<?>> values) {
        this.name = name;
        this.hotkeys = hotkeys;
        this.values = values;
    }

    public abstract List<ConfigTab> getConfigTabs();

    public List<ConfigHotkey> getHotkeys() {
        return hotkeys;
    }

    /**
     * Reads the saved values; a missing file, or an option it lacks, keeps the default.
     */
    public void load() {
        Path file = Path.of("config", name + ".json");
        if (!Files.isRegularFile(file)) {
            return;
        }
        JsonObject saved;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            saved = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<ConfigBase<?>> options = new ArrayList<>(values);
        options.addAll(hotkeys);
        for (ConfigBase<?> option : options) {
            JsonElement value = saved.get(option.getName());
            if (value != null) {
                option.setValueFromJson(value);
            }
        }
    }

    public GuiScreen getConfigScreen(GuiScreen parent) {
        return new GuiConfigs(parent, getConfigTabs());
    }
}

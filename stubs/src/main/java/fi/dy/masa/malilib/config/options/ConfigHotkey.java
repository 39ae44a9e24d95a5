// Stand-in for MaLiLib's hotkey option: its value names the key it is bound to ("" for none).
package fi.dy.masa.malilib.config.options;

import com.google.gson.JsonElement;

import fi.dy.masa.malilib.hotkeys.IHotkeyCallback;
import fi.dy.masa.malilib.hotkeys.IKeybind;
import fi.dy.masa.malilib.hotkeys.KeyAction;

public class ConfigHotkey extends ConfigBase<String> {
    private final IKeybind keybind = new IKeybind() {
        @Override
        public void setCallback(IHotkeyCallback callback) {
            ConfigHotkey.this.callback = callback;
        }
    };
    private IHotkeyCallback callback;

    public ConfigHotkey(String name, String defaultKeys, String comment) {
        super(name, defaultKeys, comment);
    }

    public IKeybind getKeybind() {
        return keybind;
    }

    @Override
    public void setValueFromJson(JsonElement element) {
        value = element.getAsString();
    }

    /**
     * Hands the press to the callback when this hotkey is bound to that key.
     */
    public boolean onKeyPressed(String key) {
        // Matches one key name; MaLiLib keybinds may list several, comma-separated.
        if (callback == null || value.isEmpty() || !value.equalsIgnoreCase(key)) {
            return false;
        }
        return callback.onKeyAction(KeyAction.PRESS, keybind);
    }
}

// Stand-in for MaLiLib's hotkey callback type.
package fi.dy.masa.malilib.hotkeys;

public interface IHotkeyCallback {
    boolean onKeyAction(KeyAction action, IKeybind key);
}

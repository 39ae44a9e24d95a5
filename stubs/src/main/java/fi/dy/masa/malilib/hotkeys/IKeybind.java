// Stand-in for MaLiLib's keybind type.
package fi.dy.masa.malilib.hotkeys;

public interface IKeybind {
    void setCallback(IHotkeyCallback callback);
}

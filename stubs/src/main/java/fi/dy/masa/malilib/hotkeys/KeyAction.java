// Stand-in for MaLiLib's key action.
package fi.dy.masa.malilib.hotkeys;

public enum KeyAction {
    PRESS
}

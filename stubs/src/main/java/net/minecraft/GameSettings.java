// Stand-in for the game's options: the GUI scale (0 is automatic).
package net.minecraft;

public class GameSettings {
    public int guiScale = 0;
}

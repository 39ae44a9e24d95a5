// Stand-in for the game's base of drawn screens and overlays.
package net.minecraft;

public class Gui {
}

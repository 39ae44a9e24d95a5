// Stand-in for the game's screen type.
package net.minecraft;

public class GuiScreen extends Gui {
}

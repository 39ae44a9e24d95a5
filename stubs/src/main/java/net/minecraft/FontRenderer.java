// Stand-in for the game's text renderer: it keeps the strings drawn in the last frame.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FontRenderer {
    public final List<String> drawnStrings = new CopyOnWriteArrayList<>();

    public void newFrame() {
        drawnStrings.clear();
    }

    /**
     * Returns the x after the text, at six pixels a character.
     */
    public int drawStringWithShadow(String text, int x, int y, int color) {
        drawnStrings.add(text);
        // The game measures each character's own width.
        return x + text.length() * 6;
    }
}

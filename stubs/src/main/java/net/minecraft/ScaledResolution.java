// Stand-in for the game's GUI scaling: the largest scale that keeps 320x240 on screen.
package net.minecraft;

public class ScaledResolution {
    private final int scaledWidth;
    private final int scaledHeight;

    public ScaledResolution(GameSettings settings, int width, int height) {
        int limit = settings.guiScale == 0 ? 1000 : settings.guiScale;
        int scale = 1;
        while (scale < limit && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            ++scale;
        }
        this.scaledWidth = width / scale;
        this.scaledHeight = height / scale;
    }

    public int getScaledWidth() {
        return scaledWidth;
    }

    public int getScaledHeight() {
        return scaledHeight;
    }
}

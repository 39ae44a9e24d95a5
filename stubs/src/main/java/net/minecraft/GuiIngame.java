// Stand-in for the game's in-game overlay; the hotbar and the rest are not drawn by this stand-in.
package net.minecraft;

public class GuiIngame extends Gui {
    private final Minecraft mc;

    public GuiIngame(Minecraft mc) {
        this.mc = mc;
    }

    public void renderGameOverlay(float partialTicks, boolean hasScreen, int mouseX, int mouseY) {
    }
}

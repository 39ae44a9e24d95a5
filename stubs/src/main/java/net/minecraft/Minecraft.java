// Stand-in for the game's client: each pass of the loop reads packets, runs the ticks its timer
// allows and draws the overlay.
package net.minecraft;

public class Minecraft {
    private static Minecraft theMinecraft;
    private Timer timer = new Timer(20.0F);
    public WorldClient theWorld;
    public EntityClientPlayerMP thePlayer;
    public final GameSettings gameSettings = new GameSettings();
    public int displayWidth = 854;
    public int displayHeight = 480;
    public final FontRenderer fontRenderer = new FontRenderer();
    public final GuiIngame ingameGUI = new GuiIngame(this);
    public GuiScreen currentScreen;

    public Minecraft() {
        theMinecraft = this;
    }

    public static Minecraft getMinecraft() {
        return theMinecraft;
    }

    public void runGameLoop() {
        if (thePlayer != null) {
            thePlayer.sendQueue.processReadPackets();
        }
        timer.updateTimer();
        for (int i = 0; i < timer.elapsedTicks; i++) {
            if (theWorld != null) {
                theWorld.tick();
            }
        }
        fontRenderer.newFrame();
        ingameGUI.renderGameOverlay(timer.renderPartialTicks, currentScreen != null, 0, 0);
    }
}

// Stand-in for the game's per-player world interaction: it keeps the player's game mode.
package net.minecraft;

public class ItemInWorldManager {
    private EnumGameType gameType;

    public ItemInWorldManager(World world) {
    }

    public void initializeGameType(EnumGameType gameType) {
        this.gameType = gameType;
    }

    public EnumGameType getGameType() {
        return gameType;
    }
}

// Stand-in for the game's world settings.
package net.minecraft;

public class WorldInfo {
    private final EnumGameType gameType;

    public WorldInfo(EnumGameType gameType) {
        this.gameType = gameType;
    }

    public EnumGameType getGameType() {
        return gameType;
    }
}

// Stand-in for the game's world: its dimension, time, settings and spawn point. No blocks.
package net.minecraft;

public abstract class World {
    public final int dimensionId;
    protected long totalWorldTime;
    private final WorldInfo worldInfo = new WorldInfo(EnumGameType.SURVIVAL);

    protected World(int dimensionId) {
        this.dimensionId = dimensionId;
    }

    public long getTotalWorldTime() {
        return totalWorldTime;
    }

    public WorldInfo getWorldInfo() {
        return worldInfo;
    }

    public ChunkCoordinates getSpawnPoint() {
        // Fixed here; the game gives the spawn point stored in the world's settings.
        return new ChunkCoordinates(0, 64, 0);
    }
}

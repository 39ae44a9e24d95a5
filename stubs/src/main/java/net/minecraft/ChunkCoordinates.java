// Stand-in for the game's block position.
package net.minecraft;

public class ChunkCoordinates {
    public int posX;
    public int posY;
    public int posZ;

    public ChunkCoordinates(int x, int y, int z) {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
    }
}

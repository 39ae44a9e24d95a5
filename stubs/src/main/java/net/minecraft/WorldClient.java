// Stand-in for the game's client world: a client tick moves its time on.
package net.minecraft;

public class WorldClient extends World {
    public WorldClient(int dimensionId) {
        super(dimensionId);
    }

    public void tick() {
        ++totalWorldTime;
    }
}

// Stand-in for the game's server world: a tick moves its time on.
package net.minecraft;

public class WorldServer extends World {
    private final EntityTracker entityTracker = new EntityTracker();

    public WorldServer(int dimensionId) {
        super(dimensionId);
    }

    public void tick() {
        ++totalWorldTime;
    }

    /**
     * This stand-in holds no entities of its own; players are moved on through their connections
     * and the mods that tick them.
     */
    public void updateEntities() {
    }

    public EntityTracker getEntityTracker() {
        return entityTracker;
    }
}

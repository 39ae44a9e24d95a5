// Stand-in for the game's entity tracker; this stand-in sends no entity movement to clients.
package net.minecraft;

public class EntityTracker {
    public void updateTrackedEntities() {
    }
}

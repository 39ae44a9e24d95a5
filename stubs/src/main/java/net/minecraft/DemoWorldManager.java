// Stand-in for the game's demo-mode world interaction.
package net.minecraft;

public class DemoWorldManager extends ItemInWorldManager {
    public DemoWorldManager(World world) {
        super(world);
    }
}

// Stand-in for the game's result of a hit; the mod reads nothing of it.
package net.minecraft;

public class EntityDamageResult {
}

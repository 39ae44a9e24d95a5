// Stand-in for the game's game modes.
package net.minecraft;

public enum EnumGameType {
    SURVIVAL
}

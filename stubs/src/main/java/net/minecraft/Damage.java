// Stand-in for the game's damage: an amount of health to take.
package net.minecraft;

public class Damage {
    private final float amount;

    public Damage(float amount) {
        this.amount = amount;
    }

    public float getAmount() {
        return amount;
    }
}

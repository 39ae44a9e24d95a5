// Stand-in for the game's client timer: 20 ticks a second of real time, scaled by timerSpeed.
package net.minecraft;

public class Timer {
    private final float ticksPerSecond;
    private long lastNanos = System.nanoTime();
    public int elapsedTicks;
    public float renderPartialTicks;
    public float timerSpeed = 1.0F;

    public Timer(float ticksPerSecond) {
        this.ticksPerSecond = ticksPerSecond;
    }

    public void updateTimer() {
        long now = System.nanoTime();
        float ticks = renderPartialTicks + (now - lastNanos) / 1.0E9F * timerSpeed * ticksPerSecond;
        lastNanos = now;
        elapsedTicks = (int) ticks;
        renderPartialTicks = ticks - elapsedTicks;
        elapsedTicks = Math.min(10, elapsedTicks);
    }
}

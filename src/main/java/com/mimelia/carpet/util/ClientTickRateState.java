/*
 * Holds the client's tick settings from the server, namely timer speed, server TPS value and an
 * auto-sync flag, as static volatile fields that any thread can read. Setters replace NaN or
 * infinite input with the default and clamp the rest, and reset puts all three back to their
 * defaults.
 */
package com.mimelia.carpet.util;

public final class ClientTickRateState {
    public static final float DEFAULT_TIMER_SPEED = 1.0f;
    public static final float DEFAULT_SERVER_TPS = 20.0f;

    private static volatile float timerSpeed = DEFAULT_TIMER_SPEED;
    private static volatile float serverTps = DEFAULT_SERVER_TPS;
    private static volatile boolean autoSync = false;

    private ClientTickRateState() {
    }

    public static float getTimerSpeed() {
        return timerSpeed;
    }

    /**
     * Clamps to 0.1 to 20, e.g. 25 becomes 20 and 0 becomes 0.1.
     */
    public static void setTimerSpeed(float speed) {
        if (Float.isNaN(speed) || Float.isInfinite(speed)) {
            timerSpeed = DEFAULT_TIMER_SPEED;
            return;
        }
        timerSpeed = Math.max(0.1f, Math.min(20.0f, speed));
    }

    public static float getServerTps() {
        return serverTps;
    }

    /**
     * Clamps to 0.1 to 10000, so 0.05 becomes 0.1.
     */
    public static void setServerTps(float tps) {
        if (Float.isNaN(tps) || Float.isInfinite(tps)) {
            serverTps = DEFAULT_SERVER_TPS;
            return;
        }
        serverTps = Math.max(0.1f, Math.min(10000.0f, tps));
    }

    public static boolean isAutoSync() {
        return autoSync;
    }

    public static void setAutoSync(boolean value) {
        autoSync = value;
    }

    /**
     * Compares within 0.0001 so a value off only by float rounding still counts as the default.
     */
    public static boolean isTimerSpeedDefault() {
        return Math.abs(timerSpeed - DEFAULT_TIMER_SPEED) < 0.0001f;
    }

    public static boolean isServerTpsDefault() {
        return Math.abs(serverTps - DEFAULT_SERVER_TPS) < 0.0001f;
    }

    public static void reset() {
        timerSpeed = DEFAULT_TIMER_SPEED;
        serverTps = DEFAULT_SERVER_TPS;
        autoSync = false;
    }
}

/*
 * Holds shared static state that controls the server tick: freeze with queued single steps, a
 * target tick rate, a time warp that ends in an optional callback command, a virtual clock scaled
 * to the current rate, the client timer speed sent to players, and a per-section timing report.
 * The server loop calls onServerTickStart before each tick and onServerTickEnd after it. The start
 * call decides whether the world may tick, with warp winning over freeze. The end call closes the
 * timing sample and announces a finished warp. Every public method is synchronized on the class,
 * and the private Unlocked helpers rely on the caller already holding that lock.
 */
package com.mimelia.carpet.util;

import com.mimelia.carpet.network.S2C.S2CTickStatePacket;

import java.util.LinkedHashMap;
import java.util.Map;

import moddedmite.rustedironcore.network.Network;

import net.minecraft.ChatMessageComponent;
import net.minecraft.ICommandSender;
import net.minecraft.server.MinecraftServer;

public final class TickController {

    public static final String SECTION_SERVER_TICK_TOTAL = "server_tick_total";
    public static final String SECTION_UPDATE_TIME_ENTITIES = "update_time_entities";
    public static final String SECTION_WORLD_TICK = "world_tick";
    public static final String SECTION_WORLD_ENTITIES = "world_entities";
    public static final String SECTION_ENTITY_TRACKER = "entity_tracker";
    public static final String SECTION_NETWORK = "network";
    public static final String SECTION_PLAYERS = "players";
    public static final String SECTION_SAVE = "save";

    /**
     * The time scale is targetTps divided by DEFAULT_TPS, so 40 TPS gives 2.0. While a warp runs,
     * the virtual clock uses WARP_TIME_SCALE instead.
     */
    private static final double DEFAULT_TPS = 20.0D;
    private static final double MIN_TPS = 0.1D;
    private static final double MAX_TPS = 10000.0D;
    private static final double WARP_TIME_SCALE = 1_000.0D;

    private static final float MIN_CLIENT_TIMER_SPEED = 0.1F;
    private static final float MAX_CLIENT_TIMER_SPEED = 20.0F;

    /**
     * Sets the order of the report lines. Every entry except the total is summed as known time
     * when the report derives the remaining "other" time.
     */
    private static final String[] REPORT_ORDER = new String[] {
        SECTION_SERVER_TICK_TOTAL,
        SECTION_UPDATE_TIME_ENTITIES,
        SECTION_WORLD_TICK,
        SECTION_WORLD_ENTITIES,
        SECTION_ENTITY_TRACKER,
        SECTION_NETWORK,
        SECTION_PLAYERS,
        SECTION_SAVE
    };

    private static boolean frozen = false;
    private static int pendingStepTicks = 0;
    /**
     * Set in onServerTickStart and read during the same tick by shouldTickEntitiesThisServerTick
     * and shouldProcessWorldTickThisServerTick.
     */
    private static boolean allowWorldTickThisServerTick = true;

    private static double targetTps = DEFAULT_TPS;

    private static float clientTimerSpeed = 1.0F;
    private static boolean clientRateAutoSync = false;

    private static int warpRemainingTicks = 0;
    private static ICommandSender warpRequester = null;
    private static String warpCallbackCommand = null;
    private static boolean warpCompletionPending = false;

    /**
     * Long.MIN_VALUE marks the clock as unsynced, so the next read restarts it from real time.
     */
    private static long clockLastRealMillis = Long.MIN_VALUE;
    private static double clockVirtualMillis = 0.0D;

    private static boolean healthRunning = false;
    private static int healthRequestedTicks = 0;
    private static int healthRemainingTicks = 0;
    private static ICommandSender healthRequester = null;
    /**
     * Zero means no tick is being timed. A report started mid-tick therefore only counts from the
     * next tick start.
     */
    private static long healthTickStartNanos = 0L;
    private static final Map<String, Long> healthSectionNanos = new LinkedHashMap<>();

    private TickController() {
    }

    public static synchronized boolean isFrozen() {
        return frozen;
    }

    public static synchronized boolean shouldTickEntitiesThisServerTick() {
        return allowWorldTickThisServerTick;
    }

    /**
     * Unfreezing drops any queued steps, so they are not replayed by a later freeze.
     */
    public static synchronized void setFrozen(boolean value) {
        frozen = value;
        if (!frozen) {
            pendingStepTicks = 0;
            allowWorldTickThisServerTick = true;
        }
    }

    public static synchronized int getPendingStepTicks() {
        return pendingStepTicks;
    }

    public static synchronized void queueSteps(int ticks) {
        if (ticks <= 0) {
            return;
        }

        // Widening to long stops the sum from wrapping. For example, Integer.MAX_VALUE - 1 plus 5
        // clamps to Integer.MAX_VALUE instead of going negative.
        long total = (long) pendingStepTicks + ticks;
        pendingStepTicks = (int) Math.min(Integer.MAX_VALUE, total);
    }

    public static synchronized double getTargetTps() {
        return targetTps;
    }

    public static synchronized double setTargetTps(double tps) {
        // NaN or infinite input resets to the default rate. Other values are clamped to
        // 0.1..10000, so 50000 becomes 10000.
        if (Double.isNaN(tps) || Double.isInfinite(tps)) {
            targetTps = DEFAULT_TPS;
            return targetTps;
        }

        targetTps = Math.max(MIN_TPS, Math.min(MAX_TPS, tps));
        return targetTps;
    }

    public static synchronized boolean isClientRateAutoSync() {
        return clientRateAutoSync;
    }

    public static synchronized void setClientRateAutoSync(boolean enabled) {
        clientRateAutoSync = enabled;
    }

    public static synchronized float getClientTimerSpeed() {
        return clientTimerSpeed;
    }

    public static synchronized float setClientTimerSpeed(float speed) {
        clientTimerSpeed = clampClientTimerSpeed(speed);
        return clientTimerSpeed;
    }

    public static synchronized float getSuggestedClientTimerSpeed() {
        // Returns the time scale clamped to 0.1..20. A target of 60 TPS gives 3.0, while an active
        // warp's scale of 1000 clamps to 20.
        return clampClientTimerSpeed((float) getCurrentTimeScaleUnlocked());
    }

    public static synchronized void pushClientTimerSpeed() {
        Network.sendToAllPlayers(new S2CTickStatePacket((float) targetTps, clientTimerSpeed, clientRateAutoSync));
    }

    public static synchronized void syncClientRateToServer() {
        // Overwrites any manually set speed with the suggested one, then broadcasts it. The
        // targetTps value is narrowed to float for the packet.
        clientTimerSpeed = getSuggestedClientTimerSpeed();
        Network.sendToAllPlayers(new S2CTickStatePacket((float) targetTps, clientTimerSpeed, clientRateAutoSync));
    }

    public static synchronized boolean isWarpActive() {
        return warpRemainingTicks > 0;
    }

    public static synchronized int getWarpRemainingTicks() {
        return warpRemainingTicks;
    }

    public static synchronized void startWarp(int ticks, ICommandSender requester, String callbackCommand) {
        // Zero or negative ticks act as a stop request.
        if (ticks <= 0) {
            stopWarp();
            return;
        }

        warpRemainingTicks = ticks;
        warpRequester = requester;
        // A callback that is blank or only whitespace is stored as null, meaning no callback.
        warpCallbackCommand = callbackCommand == null ? null : callbackCommand.trim();
        if (warpCallbackCommand != null && warpCallbackCommand.isEmpty()) {
            warpCallbackCommand = null;
        }
        // Clears the completion flag, so a previous warp that reached zero but has not yet been
        // announced by onServerTickEnd is silently replaced.
        warpCompletionPending = false;
    }

    public static synchronized void stopWarp() {
        warpRemainingTicks = 0;
        warpRequester = null;
        warpCallbackCommand = null;
        warpCompletionPending = false;
    }

    public static synchronized void resetAdjustedClock() {
        clockLastRealMillis = Long.MIN_VALUE;
        clockVirtualMillis = 0.0D;
    }

    // Virtual clock that advances at the current time scale; resyncs to real time on first use or if the real clock goes backwards.
    public static synchronized long getAdjustedTimeMillis() {
        long now = System.currentTimeMillis();

        // On the first read, or if the real clock moved backwards, the virtual clock jumps to real
        // time.
        if (clockLastRealMillis == Long.MIN_VALUE || now < clockLastRealMillis) {
            clockLastRealMillis = now;
            clockVirtualMillis = now;
            return now;
        }

        long delta = now - clockLastRealMillis;
        // At 40 TPS, 50 ms of real time adds 100 ms of virtual time. Fractions of a millisecond
        // are kept in the double.
        clockVirtualMillis += delta * getCurrentTimeScaleUnlocked();
        clockLastRealMillis = now;
        return (long) clockVirtualMillis;
    }

    public static synchronized void onServerTickStart(MinecraftServer server) {
        if (healthRunning) {
            healthTickStartNanos = System.nanoTime();
        }

        // Warp wins over freeze, and each server tick uses up one warp tick. Reaching zero flags
        // completion, which onServerTickEnd handles at the end of the same tick.
        if (warpRemainingTicks > 0) {
            allowWorldTickThisServerTick = true;
            warpRemainingTicks--;
            if (warpRemainingTicks == 0) {
                warpCompletionPending = true;
            }
            return;
        }

        if (!frozen) {
            allowWorldTickThisServerTick = true;
            return;
        }

        // While frozen, each queued step lets exactly one tick through, so queueSteps(3) runs the
        // next three ticks.
        if (pendingStepTicks > 0) {
            pendingStepTicks--;
            allowWorldTickThisServerTick = true;
        } else {
            allowWorldTickThisServerTick = false;
        }
    }

    public static synchronized void onServerTickEnd(MinecraftServer server) {
        // Only ticks whose start was timed are counted. For example, a 100-tick report finishes at
        // the end of the 100th timed tick.
        if (healthRunning && healthTickStartNanos != 0L) {
            addSectionNanosUnlocked(SECTION_SERVER_TICK_TOTAL, System.nanoTime() - healthTickStartNanos);
            healthTickStartNanos = 0L;
            healthRemainingTicks--;

            if (healthRemainingTicks <= 0) {
                finishHealthReportUnlocked();
            }
        }

        if (warpCompletionPending) {
            warpCompletionPending = false;

            // The requester and callback are copied and cleared before running the callback. A
            // callback that starts a new warp then keeps its new state, because the class lock is
            // reentrant on this thread.
            ICommandSender requester = warpRequester;
            String callback = warpCallbackCommand;
            warpRequester = null;
            warpCallbackCommand = null;

            if (requester != null) {
                sendKey(requester, "commands.carpet.tick.warp.finished");
            }

            if (callback != null && server != null) {
                try {
                    // Runs as the requester, or as the server when there is none. Any failure is
                    // caught and logged so the tick end does not throw.
                    server.getCommandManager().executeCommand(requester != null ? requester : server, callback, false);
                } catch (Throwable throwable) {
                    if (requester != null) {
                        sendKey(requester, "commands.carpet.tick.warp.callback_failed", throwable.getClass().getSimpleName());
                    }
                    server.logWarning("[Tick] " + throwable);
                }
            }

            // The warp counter is already zero here, so the synced speed follows targetTps again
            // rather than the warp scale.
            if (clientRateAutoSync) {
                syncClientRateToServer();
            }
        }
    }

    public static synchronized boolean shouldProcessWorldTickThisServerTick() {
        if (!frozen) {
            return true;
        }

        if (warpRemainingTicks > 0) {
            return true;
        }

        return allowWorldTickThisServerTick;
    }

    /**
     * Only one report can run at a time. A tick count below 1 is raised to 1.
     */
    public static synchronized boolean startHealthReport(ICommandSender requester, int ticks) {
        if (healthRunning) {
            return false;
        }

        healthRunning = true;
        healthRequestedTicks = Math.max(1, ticks);
        healthRemainingTicks = healthRequestedTicks;
        healthRequester = requester;
        healthTickStartNanos = 0L;
        healthSectionNanos.clear();
        return true;
    }

    public static synchronized boolean isHealthRunning() {
        return healthRunning;
    }

    public static synchronized int getHealthRemainingTicks() {
        return healthRemainingTicks;
    }

    public static synchronized void recordSectionNanos(String section, long nanos) {
        // Ignored when no report is running, when the duration is not positive, or when the
        // section is null.
        if (!healthRunning || nanos <= 0L || section == null) {
            return;
        }

        addSectionNanosUnlocked(section, nanos);
    }

    private static void addSectionNanosUnlocked(String section, long nanos) {
        Long current = healthSectionNanos.get(section);
        healthSectionNanos.put(section, (current == null ? 0L : current.longValue()) + nanos);
    }

    private static void finishHealthReportUnlocked() {
        ICommandSender requester = healthRequester;
        // Takes a snapshot and resets all state before sending, so a new report can start right
        // away and the output is unaffected by it.
        Map<String, Long> sections = new LinkedHashMap<>(healthSectionNanos);
        int ticks = healthRequestedTicks;

        healthRunning = false;
        healthRequestedTicks = 0;
        healthRemainingTicks = 0;
        healthRequester = null;
        healthTickStartNanos = 0L;
        healthSectionNanos.clear();

        if (requester == null) {
            return;
        }

        long total = sections.getOrDefault(SECTION_SERVER_TICK_TOTAL, 0L);
        long known = 0L;
        for (String key : REPORT_ORDER) {
            if (!SECTION_SERVER_TICK_TOTAL.equals(key)) {
                known += sections.getOrDefault(key, 0L);
            }
        }

        // Time not covered by any named section. It is floored at zero when the named sections add
        // up to more than the total.
        long other = Math.max(0L, total - known);

        sendKey(requester, "commands.carpet.tickhealth.report.header", ticks);
        for (String key : REPORT_ORDER) {
            long nanos = sections.getOrDefault(key, 0L);
            sendSectionLine(requester, key, nanos, ticks);
        }
        sendSectionLine(requester, "other", other, ticks);
    }

    private static void sendSectionLine(ICommandSender sender, String sectionName, long nanos, int ticks) {
        // Average milliseconds per tick: 500,000,000 ns over 100 ticks gives 5.0 ms.
        double ms = nanos / (double) ticks / 1_000_000.0D;
        sendKey(sender, "commands.carpet.tickhealth.report.line",
            ChatMessageComponent.createFromTranslationWithSubstitutions(
                "commands.carpet.tickhealth.section." + sectionName),
            ms);
    }

    private static void sendKey(ICommandSender sender, String translationKey, Object... args) {
        // Chat failures are swallowed, so reporting never breaks the tick handlers that call it.
        try {
            sender.sendChatToPlayer(ChatMessageComponent.createFromTranslationWithSubstitutions(translationKey, args));
        } catch (Throwable ignored) {
        }
    }

    /**
     * A running warp overrides the target rate for the clock and for the suggested client speed.
     */
    private static double getCurrentTimeScaleUnlocked() {
        if (warpRemainingTicks > 0) {
            return WARP_TIME_SCALE;
        }

        return targetTps / DEFAULT_TPS;
    }

    private static float clampClientTimerSpeed(float speed) {
        // NaN or infinite speed falls back to normal speed, 1.0.
        if (Float.isNaN(speed) || Float.isInfinite(speed)) {
            return 1.0F;
        }

        return Math.max(MIN_CLIENT_TIMER_SPEED, Math.min(MAX_CLIENT_TIMER_SPEED, speed));
    }
}

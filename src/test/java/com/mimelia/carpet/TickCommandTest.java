/*
 * Tests the /tick subcommands: freeze, step, warp, rate and clientrate, and the tick health report
 * reached through /tickhealth, /th and "/tick health". status reads the reply to a bare /tick,
 * whose substitutions begin with the freeze word, the number of queued steps and the rate. ticksIn
 * counts how far world time moves over a span of wall time, which is how the rate test compares
 * speeds. The last test drives TickController by hand while holding its class lock, so the
 * server's own tick cannot run between the calls.
 */
package com.mimelia.carpet;

import static com.mimelia.carpet.Game.keys;
import static com.mimelia.carpet.Game.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mimelia.carpet.util.ClientTickRateState;
import com.mimelia.carpet.util.TickController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatMessageComponent;
import net.minecraft.ChunkCoordinates;
import net.minecraft.ICommandSender;
import net.minecraft.Minecraft;
import net.minecraft.Timer;
import net.minecraft.World;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TickCommandTest {
    @AfterEach
    void reset() {
        Game.reset();
    }

    private static List<Object> status() {
        // The first reply's substitutions: the freeze word, the queued step count used at index 1
        // below, the rate and a fourth value.
        return type("/tick").get(0).getSubstitutions();
    }

    private static int ticksIn(long millis) throws InterruptedException {
        long start = Game.worldTime();
        Thread.sleep(millis);
        // World ticks that ran during the sleep; the cast to int holds for spans as short as the
        // ones used here.
        return (int) (Game.worldTime() - start);
    }

    @Test
    void freezeStopsWorldsAndFakes() {
        // The defaults are off, no queued steps and a rate of 20.
        assertEquals(List.of("off", 0, 20.0D, 0), status());
        type("/player spawn Bob");
        // A bare "/tick freeze" toggles the freeze.
        assertEquals(List.of("commands.carpet.tick.freeze.enabled"), keys("/tick freeze"));
        long time = Game.worldTime();
        int lived = Game.player("Bob").ticksExisted;
        Game.waitTicks(5);
        assertEquals(time, Game.worldTime());
        // Across five server ticks neither world time nor the fake's age moves, so fakes freeze
        // along with the worlds.
        assertEquals(lived, Game.player("Bob").ticksExisted);
        assertEquals(List.of("on", 0, 20.0D, 0), type("/tick freeze status").get(0).getSubstitutions());
        assertEquals(List.of("commands.carpet.tick.freeze.disabled"), keys("/tick freeze"));
        // Any word other than on, off or status gives the usage line.
        assertEquals(List.of("commands.carpet.tick.freeze.usage"), keys("/tick freeze maybe"));
        Game.waitTicks(2);
        assertTrue(Game.worldTime() > time);
    }

    @Test
    void stepRunsExactlyTheQueuedTicksWhileFrozen() {
        // Steps are refused unless the game is frozen.
        assertEquals(List.of("commands.carpet.tick.step.only_frozen"), keys("/tick step 5"));
        type("/tick freeze on");
        long time = Game.worldTime();
        List<ChatMessageComponent> reply = type("/tick step 5");
        assertEquals("commands.carpet.tick.step.queued", reply.get(0).getTranslationKey());
        Game.waitTicks(10);
        // After ten server ticks exactly the five queued steps have run and no more; a count of 0
        // is refused with the usage line.
        assertEquals(time + 5, Game.worldTime());
        assertEquals(List.of("commands.carpet.tick.step.usage"), keys("/tick step 0"));
    }

    @Test
    void queuedStepsAreCappedKeptThroughAWarpAndDroppedOnUnfreeze() {
        type("/tick freeze on");
        type("/tick step 2147483647");
        // The queue already holds Integer.MAX_VALUE, and adding 5 more leaves it at that cap
        // instead of overflowing.
        assertEquals(List.of(5, Integer.MAX_VALUE), type("/tick step 5").get(0).getSubstitutions());
        // A warp runs the frozen world without taking queued steps.
        type("/tick warp 1000000");
        long time = Game.worldTime();
        int queued = (Integer) status().get(1);
        Game.waitTicks(20);
        // The queued count is the same after twenty ticks, while world time has moved by more than
        // twenty, because the warp runs many ticks per server tick.
        assertEquals(queued, (Integer) status().get(1));
        assertTrue(Game.worldTime() > time + 20);
        type("/tick warp 0");
        type("/tick freeze off");
        type("/tick freeze on");
        // Unfreezing drops the queued steps, so freezing again shows none.
        assertEquals(0, status().get(1));
    }

    @Test
    void rateSetsTheServerLoopSpeedAndTellsClients() throws InterruptedException {
        assertEquals(List.of("commands.carpet.tick.rate.set"), keys("/tick rate 40"));
        // Setting the rate also updates the client's stored server TPS.
        assertEquals(40.0F, ClientTickRateState.getServerTps());
        int fast = ticksIn(1000L);
        type("/tick rate 10");
        int slow = ticksIn(1000L);
        double ratio = fast / (double) slow;
        // 40 against 10 ticks per second is a ratio of 4 in theory; the window from 3 to 5 leaves
        // room for timing noise.
        assertTrue(ratio > 3.0D && ratio < 5.0D, fast + " against " + slow);
        // 50000 is capped at 10000, a negative rate gives the usage line, and a bare "/tick rate"
        // reports the rate in force, which is the 10000 just set.
        assertEquals(List.of(10000.0D), type("/tick rate 50000").get(0).getSubstitutions());
        assertEquals(List.of("commands.carpet.tick.rate.usage"), keys("/tick rate -1"));
        assertEquals(List.of(10000.0D), type("/tick rate").get(0).getSubstitutions());
    }

    @Test
    void clientRateSetsTheClientTimerAndSyncFollowsTheServer() throws ReflectiveOperationException {
        // The timer is a private field of Minecraft, so it is read by reflection to check the
        // speed it was given.
        Field timerField = Minecraft.class.getDeclaredField("timer");
        timerField.setAccessible(true);
        Timer timer = (Timer) timerField.get(Game.GAME.mc);
        assertEquals(List.of(2.5F), type("/tick clientrate 2.5").get(0).getSubstitutions());
        // The new speed reaches the timer only when the client runs a frame.
        Game.GAME.mc.runGameLoop();
        assertEquals(2.5F, timer.timerSpeed);
        type("/tick rate 40");
        // With sync on, the client speed follows the server: 40 divided by 20 is 2.0.
        assertEquals(List.of(2.0F), type("/tick clientrate sync on").get(0).getSubstitutions());
        Game.GAME.mc.runGameLoop();
        assertEquals(2.0F, timer.timerSpeed);
        assertEquals(List.of(2.0F, "on"), type("/tick clientrate status").get(0).getSubstitutions());
        type("/tick rate 10");
        Game.GAME.mc.runGameLoop();
        // While sync is on, a rate of 10 gives 10 divided by 20, which is 0.5.
        assertEquals(0.5F, timer.timerSpeed);
        // A bare "sync" toggles sync off, and a word that is not a number gives the usage line.
        assertEquals(List.of("commands.carpet.tick.clientrate.sync.disabled"), keys("/tick clientrate sync"));
        assertEquals(List.of("commands.carpet.tick.clientrate.usage"), keys("/tick clientrate fast"));
    }

    @Test
    void warpRunsTicksBackToBackThenTheCommand() {
        long start = System.nanoTime();
        Game.waitTicks(20);
        // Wall time for twenty ticks at the normal rate, the yardstick that 400 warped ticks must
        // beat.
        long twentyTicks = System.nanoTime() - start;
        Game.chat().clear();
        start = System.nanoTime();
        // Sent without type so that no tick wait is added; the words after the count are a command
        // to run once the warp ends.
        Game.GAME.mc.thePlayer.sendChatMessage("/tick warp 400 /player spawn Ann");
        Game.awaitKey(Game.GAME.mc.thePlayer.sendQueue, "commands.carpet.tick.warp.finished");
        assertTrue(System.nanoTime() - start < twentyTicks, "400 warped ticks took longer than 20 ticks");
        // The trailing spawn runs only after the warp finishes, so it is awaited second.
        Game.awaitKey(Game.GAME.mc.thePlayer.sendQueue, "commands.carpet.player.spawn.ok");
        assertNotNull(Game.player("Ann"));
        // With no warp running, warp 0 reports that none is active; against a long warp it stops
        // it.
        assertEquals(List.of("commands.carpet.tick.warp.not_active"), keys("/tick warp 0"));
        type("/tick warp 100000");
        assertEquals(List.of("commands.carpet.tick.warp.stopped"), keys("/tick warp 0"));
    }

    @Test
    void healthReportsEverySectionOnceAndRefusesASecondRequest() {
        assertEquals(List.of("commands.carpet.tickhealth.started"), keys("/th 20"));
        // A second request is refused while the first is still running, whichever alias asks, and
        // a tick count of 0 gives the usage line.
        assertEquals(List.of("commands.carpet.tickhealth.already_running"), keys("/tick health 5"));
        assertEquals(List.of("commands.carpet.tickhealth.usage"), keys("/tickhealth 0"));
        Game.awaitKey(Game.GAME.mc.thePlayer.sendQueue, "commands.carpet.tickhealth.report.header");
        // One more tick and a packet read make sure every line sent after the header has arrived.
        Game.waitTicks(1);
        Game.GAME.mc.thePlayer.sendQueue.processReadPackets();
        List<String> sections = new ArrayList<>();
        for (ChatMessageComponent line : Game.chat()) {
            if ("commands.carpet.tickhealth.report.line".equals(line.getTranslationKey())) {
                // Each report line carries the section as a nested message whose key names it.
                sections.add(((ChatMessageComponent) line.getSubstitutions().get(0)).getTranslationKey());
            }
        }
        List<String> expected = new ArrayList<>();
        for (String name : new String[] {"server_tick_total", "update_time_entities", "world_tick", "world_entities",
                "entity_tracker", "network", "players", "save", "other"}) {
            expected.add("commands.carpet.tickhealth.section." + name);
        }
        // All nine sections appear exactly once, in this fixed order.
        assertEquals(expected, sections);
        // Once the report is done, a new request is accepted again.
        assertEquals("commands.carpet.tickhealth.started", keys("/tickhealth 1").get(0));
    }

    @Test
    void healthReportFloorsOtherAtZero() {
        List<ChatMessageComponent> report = new ArrayList<>();
        // A sender with every permission that keeps each message it gets in report; it has no
        // place and no world.
        ICommandSender requester = new ICommandSender() {
            public String getCommandSenderName() {
                return "Reader";
            }

            public void sendChatToPlayer(ChatMessageComponent message) {
                report.add(message);
            }

            public boolean canCommandSenderUseCommand(int level, String commandName) {
                return true;
            }

            public ChunkCoordinates getPlayerCoordinates() {
                return null;
            }

            public World getEntityWorld() {
                return null;
            }
        };
        // Holding the lock keeps the server's own tick out of this one.
        synchronized (TickController.class) {
            // A report over one tick, asked for by the stub sender.
            TickController.startHealthReport(requester, 1);
            TickController.onServerTickStart(null);
            // One hour in nanoseconds is booked to the network section, far more than the tick
            // really took, so the sections add up to more than the measured tick.
            TickController.recordSectionNanos(TickController.SECTION_NETWORK, 3_600_000_000_000L);
            TickController.onServerTickEnd(null);
        }
        ChatMessageComponent other = report.get(report.size() - 1);
        assertEquals("commands.carpet.tickhealth.section.other",
                ((ChatMessageComponent) other.getSubstitutions().get(0)).getTranslationKey());
        // The "other" line is the last one, and its time is 0.0 and not below zero.
        assertEquals(0.0D, other.getSubstitutions().get(1));
    }
}

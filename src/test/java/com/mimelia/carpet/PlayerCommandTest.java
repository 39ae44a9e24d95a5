/*
 * Tests the /player subcommands that spawn, kill, list, protect and locate fake players, and the
 * automatic respawn of a dead fake. position reads the first reply to "/player pos" as the fake's
 * name, dimension and x, y and z strings. ticksToRespawn freezes the game and steps it one tick at
 * a time, so the time a fake stays dead is counted in world ticks. After each test the respawn
 * delay is set back to one second, Steve is moved back to 0.5 64 0.5, and Game.reset clears the
 * tick state and the fakes.
 */
package com.mimelia.carpet;

import static com.mimelia.carpet.Game.keys;
import static com.mimelia.carpet.Game.player;
import static com.mimelia.carpet.Game.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mimelia.carpet.config.CarpetConfig;

import java.util.List;

import net.minecraft.ChatMessageComponent;
import net.minecraft.Damage;
import net.minecraft.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PlayerCommandTest {
    @AfterEach
    void reset() {
        // 1.0 matches the value in the config file Game writes, which the other tests expect.
        CarpetConfig.fakeAutoRespawnSeconds.setDoubleValue(1.0D);
        // Spawning without coordinates places the fake at Steve, so later tests rely on him
        // standing back at this spot.
        player("Steve").setPositionAndUpdate(0.5D, 64.0D, 0.5D);
        Game.reset();
    }

    private static List<Object> position(String name) {
        List<ChatMessageComponent> reply = type("/player pos " + name);
        // The first message has to be a pos entry; its substitutions are name, dimension and the
        // three coordinates as text.
        assertEquals("commands.carpet.player.pos.entry", reply.get(0).getTranslationKey());
        return reply.get(0).getSubstitutions();
    }

    /**
     * Kills the fake in a frozen world, then steps one tick at a time until it is back; returns the
     * world ticks it stayed dead.
     */
    private static long ticksToRespawn(ServerPlayer fake) {
        // The fast rate keeps the short waits in the loop below brief.
        type("/tick rate 1000");
        // While frozen, world time moves only through steps, so the difference in world time
        // counts exactly the ticks that were run.
        type("/tick freeze on");
        // 100 damage is far more than a fake's 20 health, so the fake dies here.
        fake.attackEntityFrom(new Damage(100.0F));
        long diedAt = Game.worldTime();
        // The loop ends when the name resolves to another object, meaning a new entity has
        // respawned, or after more than 60 ticks; the callers' upper bounds reject that second
        // case.
        while (player(fake.getCommandSenderName()) == fake && Game.worldTime() - diedAt <= 60) {
            type("/tick step");
            // Two server ticks let the queued step run before the name is looked up again.
            Game.waitTicks(2);
        }
        return Game.worldTime() - diedAt;
    }

    @Test
    void spawnLogsAFakeInAtTheSender() {
        player("Steve").setPositionAndUpdate(10.2D, 70.0D, -3.7D);
        assertEquals(List.of("commands.carpet.player.spawn.ok"), keys("/player spawn Bob"));
        // Steve stands at 10.2, 70 and -3.7, which lie in blocks 10 and -4, so the fake spawns at
        // the block centres 10.5 and -3.5; "bob" in lower case still finds Bob.
        assertEquals(List.of("Bob", 0, "10.5", "70.0", "-3.5"), position("bob"));
    }

    @Test
    void spawnRefusesBadNamesTakenNamesBadCoordinatesAndWordCounts() {
        // A hyphen is refused, 17 letters are refused and 16 are accepted, and "steve" clashes
        // with Steve whatever the case.
        assertEquals(List.of("commands.carpet.player.spawn.invalid_name"), keys("/player spawn Bad-Name"));
        assertEquals(List.of("commands.carpet.player.spawn.invalid_name"), keys("/player spawn ABCDEFGHIJKLMNOPQ"));
        assertEquals(List.of("commands.carpet.player.spawn.ok"), keys("/player spawn ABCDEFGHIJKLMNOP"));
        assertEquals(List.of("commands.carpet.player.spawn.name_in_use"), keys("/player spawn steve"));
        // A coordinate that is not a number gives its own error followed by the usage line; one or
        // two coordinates instead of three give only the usage line.
        assertEquals(List.of("commands.carpet.player.spawn.invalid_coordinate", "commands.carpet.player.spawn.usage"),
                keys("/player spawn Dan 1 x 2"));
        assertEquals(List.of("commands.carpet.player.spawn.usage"), keys("/player spawn Dan 1"));
        assertEquals(List.of("commands.carpet.player.spawn.usage"), keys("/player spawn Dan 1 2"));
        // None of the failed attempts created Dan.
        assertNull(player("Dan"));
        assertEquals(List.of("commands.carpet.player.spawn.usage"), keys("/player spawn"));
    }

    @Test
    void spawnReadsRelativeCoordinatesOnlyForSendersWithAPlace() {
        // The given x of 3.25 is kept as it is, while the ~ values count from Steve's block 0 64
        // 0, so z is 0 minus 2.5, which is -2.5.
        type("/player spawn Cal 3.25 ~ ~-2.5");
        // Steve stands in block 0 64 0.
        assertEquals(List.of("Cal", 0, "3.25", "64.0", "-2.5"), position("Cal"));
        // The server itself sends this command; it has no place for ~ to count from, so Con is not
        // spawned, while absolute coordinates work.
        Game.GAME.server.addPendingCommand("/player spawn Con ~ ~ ~", Game.GAME.server);
        Game.waitTicks(2);
        assertNull(player("Con"));
        Game.GAME.server.addPendingCommand("/player spawn Con 7 70 7", Game.GAME.server);
        Game.waitTicks(2);
        assertEquals(List.of("Con", 0, "7.0", "70.0", "7.0"), position("Con"));
    }

    @Test
    void killLogsOutFakesOnly() {
        type("/player spawn Bob");
        type("/player spawn Ann");
        // A real player and an unknown name get the same "not fake" reply; "remove" is another
        // word for kill, and "bob" matches Bob.
        assertEquals(List.of("commands.carpet.player.kill.not_fake"), keys("/player kill Steve"));
        assertEquals(List.of("commands.carpet.player.kill.not_fake"), keys("/player remove Nobody"));
        assertEquals(List.of("commands.carpet.player.kill.ok"), keys("/player remove bob"));
        assertNull(player("Bob"));
        assertEquals(List.of("commands.carpet.player.kill.all_ok"), keys("/player kill all"));
        assertNull(player("Ann"));
        // A second "kill all" with no fakes left reports that there were none, and Steve is never
        // touched.
        assertEquals(List.of("commands.carpet.player.kill.none"), keys("/player kill all"));
        assertFalse(player("Steve").isDead);
    }

    @Test
    void listShowsOnlineFakesInNameOrderWithInvincibleMarked() {
        // With no fakes online the list has only an empty message.
        assertEquals(List.of("commands.carpet.player.list.empty"), keys("/player list"));
        type("/player spawn bob");
        type("/player spawn Ann");
        type("/player invincible bob on");
        List<ChatMessageComponent> reply = type("/player list");
        assertEquals(List.of("commands.carpet.player.list.header", "commands.carpet.player.list.entry",
                "commands.carpet.player.list.entry.invincible"), Game.keysOf(reply));
        // The header carries the count of 2; entries follow in name order, Ann before bob, and
        // bob's entry uses the invincible form.
        assertEquals(List.of(2), reply.get(0).getSubstitutions());
        assertEquals(List.of("Ann"), reply.get(1).getSubstitutions());
        assertEquals(List.of("bob"), reply.get(2).getSubstitutions());
    }

    @Test
    void invincibleFakesTakeNoDamage() {
        type("/player spawn Bob");
        type("/player spawn Ann");
        // Without on or off the flag toggles, so the first call turns it on.
        assertEquals(List.of("commands.carpet.player.invincible.on"), keys("/player invincible Bob"));
        assertEquals(List.of("commands.carpet.player.kill.not_fake"), keys("/player invincible Steve"));
        player("Bob").attackEntityFrom(new Damage(100.0F));
        player("Ann").attackEntityFrom(new Damage(5.0F));
        // Invincible Bob keeps all 20 health after 100 damage, while Ann drops from 20 to 15 after
        // 5 damage.
        assertEquals(20.0F, player("Bob").getHealth());
        assertEquals(15.0F, player("Ann").getHealth());
        assertEquals(List.of("commands.carpet.player.invincible.off"), keys("/player invincible Bob"));
        // "all" flips each fake from its own state: Bob and Ann are both on now.
        assertEquals(List.of("commands.carpet.player.invincible.bulk"), keys("/player invincible all"));
        // An invincible fake's attack returns null, and it stays alive after a hit that would kill
        // it.
        assertTrue(player("Ann").attackEntityFrom(new Damage(100.0F)) == null && !player("Ann").isDead);
        type("/player invincible all off");
        player("Bob").attackEntityFrom(new Damage(100.0F));
        // After "all off", the same 100 damage kills Bob.
        assertTrue(player("Bob").isDead);
    }

    @Test
    void posReportsDimensionAndFormattedCoordinatesOfFakes() {
        // With no fakes online, "pos all" reports that there are none.
        assertEquals(List.of("commands.carpet.player.pos.none"), keys("/player pos all"));
        type("/player spawn Bob 3 64.5 -7.125");
        type("/player spawn Ann");
        // Coordinates are shown with at least one decimal and at most two, so 3 shows as 3.0 and
        // -7.125 as -7.13.
        assertEquals(List.of("Bob", 0, "3.0", "64.5", "-7.13"), position("Bob"));
        assertEquals(List.of("commands.carpet.player.pos.entry", "commands.carpet.player.pos.entry"), keys("/player pos all"));
        assertEquals(List.of("commands.carpet.player.kill.not_fake"), keys("/player pos Steve"));
    }

    @Test
    void fakesLiveWithTheServerAndRespawnWhereTheyWereSpawned() {
        type("/player spawn Bob 5 70 5");
        int lived = player("Bob").ticksExisted;
        Game.waitTicks(3);
        // The fake is ticked with the server, so three server ticks add at least three to its age.
        assertTrue(player("Bob").ticksExisted >= lived + 3);
        ServerPlayer dead = player("Bob");
        // Moving Bob before he dies shows that he respawns at the place he was spawned at, 5 70 5,
        // and not where he died.
        dead.setPositionAndUpdate(40.0D, 64.0D, 40.0D);
        long waited = ticksToRespawn(dead);
        // A one-second delay is twenty world ticks, so the respawn must come within 1 to 20 ticks.
        assertTrue(waited >= 1 && waited <= 20, "respawned after " + waited);
        assertFalse(player("Bob").isDead);
        assertEquals(List.of("Bob", 0, "5.0", "70.0", "5.0"), position("Bob"));
    }

    @Test
    void respawnSecondsAreRounded() {
        CarpetConfig.fakeAutoRespawnSeconds.setDoubleValue(2.6D);
        type("/player spawn Bob");
        ServerPlayer dead = player("Bob");
        long waited = ticksToRespawn(dead);
        // 2.6 seconds rounds to 3 seconds, or 60 ticks; the window excludes the 40 ticks that
        // cutting it to 2 seconds would give.
        assertTrue(waited > 40 && waited <= 60, "respawned after " + waited);
        // The respawned Bob is a new entity, not the dead one brought back.
        assertNotSame(dead, player("Bob"));
    }
}

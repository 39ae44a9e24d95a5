/*
 * Boots one single-player game, with Steve as its owner, when the class is first used, and shares
 * it with every test class through GAME. The mod's config file is written before the boot, so the
 * game comes up with the tick HUD on, fake players respawning after one second, and F8 and F7 as
 * the TPS keys. The helpers type lines as Steve and return his replies, look up players, wait for
 * server ticks or for a given message, and read the world time. reset undoes whatever tick
 * settings and fake players a test left behind; the test classes call it after each test.
 */
package com.mimelia.carpet;

import example.SinglePlayer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatMessageComponent;
import net.minecraft.NetClientHandler;
import net.minecraft.ServerPlayer;

/**
 * The single-player example, booted once for every test, with Steve typing into chat.
 */
final class Game {
    /**
     * Set up once in the static initializer, so the game is booted a single time however many test
     * classes use it.
     */
    static final SinglePlayer GAME = start();

    private Game() {
    }

    private static SinglePlayer start() {
        try {
            // The file has to be written before SinglePlayer.start loads the mods, so that the
            // settings are already in place when the mods come up.
            Files.createDirectories(Path.of("config"));
            Files.writeString(Path.of("config", "Carpet.json"), "{\"carpet.showTickHud\": true, "
                    + "\"carpet.fakeAutoRespawnSeconds\": 1, \"carpet.tpsIncreaseKey\": \"F8\", "
                    + "\"carpet.tpsDecreaseKey\": \"F7\"}");
        } catch (IOException e) {
            // A static initializer cannot throw a checked exception, so the failure is rethrown
            // unchecked and stops the class from loading.
            throw new UncheckedIOException(e);
        }
        return SinglePlayer.start("Steve");
    }

    /**
     * Steve types a line; returns the messages he received after it, in order.
     */
    static List<ChatMessageComponent> type(String line) {
        // The chat list is cleared first, and a copy is returned, so callers get only the replies
        // to this line and later clears do not change what they hold.
        chat().clear();
        try {
            GAME.type(line);
        } catch (InterruptedException e) {
            // Rethrown unchecked so that the tests calling type need not declare
            // InterruptedException.
            throw new IllegalStateException(e);
        }
        return new ArrayList<>(chat());
    }

    static ServerPlayer player(String name) {
        // Returns null when no player has this name; the tests use that to check that a fake is
        // gone or was never spawned.
        return GAME.server.getConfigurationManager().getPlayerForUsername(name);
    }

    static List<String> keys(String line) {
        return keysOf(type(line));
    }

    static List<String> keysOf(List<ChatMessageComponent> messages) {
        List<String> keys = new ArrayList<>();
        for (ChatMessageComponent message : messages) {
            keys.add(message.getTranslationKey());
        }
        return keys;
    }

    static List<ChatMessageComponent> chat() {
        // The live list in Steve's client handler, not a copy, so clearing it here also clears
        // what that handler holds.
        return GAME.mc.thePlayer.sendQueue.receivedChat;
    }

    /**
     * Runs frames until a message with the key has arrived, for up to ten seconds.
     */
    static ChatMessageComponent awaitKey(NetClientHandler client, String key) {
        // The deadline is ten seconds of wall time; each pass reads waiting packets, scans the
        // whole received list including older messages, and then waits one server tick.
        long end = System.currentTimeMillis() + 10_000L;
        while (System.currentTimeMillis() < end) {
            client.processReadPackets();
            for (ChatMessageComponent message : client.receivedChat) {
                if (key.equals(message.getTranslationKey())) {
                    return message;
                }
            }
            waitTicks(1);
        }
        // The error lists every key that did arrive, to show what came instead.
        throw new AssertionError("No " + key + " in " + keysOf(client.receivedChat));
    }

    static void waitTicks(int ticks) {
        try {
            GAME.server.waitForTicks(ticks);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static long worldTime() {
        // Total time of the dimension 0 world; the tick tests rely on it standing still while the
        // game is frozen.
        return GAME.server.worldServerForDimension(0).getTotalWorldTime();
    }

    /**
     * Puts the tick state and the fake players back as they were at the start.
     */
    static void reset() {
        // "/tick warp 0" comes first so that a running warp ends before anything else; freeze off
        // also drops any queued steps, and "/player kill all" removes every fake left behind.
        for (String line : new String[] {"/tick warp 0", "/tick freeze off", "/tick rate 20",
                "/tick clientrate sync off", "/tick clientrate 1", "/player kill all"}) {
            type(line);
        }
    }
}

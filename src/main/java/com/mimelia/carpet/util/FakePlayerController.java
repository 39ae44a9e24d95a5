/*
 * Spawns, tracks, ticks, respawns and removes server-side players that have no real connection,
 * driven by chat commands whose replies are translation keys. Each fake is keyed by its lower-case
 * name across four shared static collections: the set of fakes, the set marked invincible,
 * per-name respawn countdowns and the spawn point recorded at spawn. Every public method except
 * tickFakePlayers locks the class while it runs; tickFakePlayers copies the name set under the
 * lock, then updates each online fake and counts down and respawns dead ones. getOnlineFakeNames
 * drops records for names the server no longer lists before it answers.
 */
package com.mimelia.carpet.util;

import com.mimelia.carpet.config.CarpetConfig;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatMessageComponent;
import net.minecraft.ChunkCoordinates;
import net.minecraft.DemoWorldManager;
import net.minecraft.ICommandSender;
import net.minecraft.INetworkManager;
import net.minecraft.ItemInWorldManager;
import net.minecraft.NetHandler;
import net.minecraft.NetServerHandler;
import net.minecraft.Packet;
import net.minecraft.ServerConfigurationManager;
import net.minecraft.ServerPlayer;
import net.minecraft.World;
import net.minecraft.WorldServer;
import net.minecraft.server.MinecraftServer;

public final class FakePlayerController {
    /**
     * Lower-case names of fakes spawned here, in insertion order; a name is added only by
     * spawnFake and dropped on removal or once the server no longer lists it.
     */
    private static final Set<String> FAKE_PLAYER_NAMES = new LinkedHashSet<String>();
    /**
     * Lower-case names marked by setInvincible; only names already in FAKE_PLAYER_NAMES can be
     * added, and the mark is cleared when the name is spawned again or removed.
     */
    private static final Set<String> INVINCIBLE_FAKE_NAMES = new LinkedHashSet<String>();
    /**
     * Seconds left before a dead fake is respawned; an entry exists only while that fake is dead
     * and still counting down.
     */
    private static final Map<String, Integer> FAKE_RESPAWN_COUNTDOWNS = new HashMap<String, Integer>();
    /**
     * Dimension, position and rotation captured right after each spawn, used by respawnFake as the
     * place to put the fake back.
     */
    private static final Map<String, FakeSpawnPoint> FAKE_SPAWN_POINTS = new HashMap<String, FakeSpawnPoint>();

    private FakePlayerController() {
    }

    /**
     * Spawns with no explicit coordinates, so the fake is placed at the sender's block or the
     * world spawn.
     */
    public static synchronized boolean spawnFake(String name, ICommandSender sender) {
        return spawnFake(name, sender, null, null, null);
    }

    public static synchronized boolean spawnFake(String name, ICommandSender sender, Double x, Double y, Double z) {
        // Name and server checks come first, so a bad name or missing server sends one error
        // message and returns false without touching any state.
        final String normalized = normalizeName(name);
        if (normalized == null) {
            sendKey(sender, "commands.carpet.player.spawn.invalid_name", name);
            return false;
        }

        final MinecraftServer server = MinecraftServer.getServer();
        if (server == null) {
            sendKey(sender, "commands.carpet.player.error.server_unavailable");
            return false;
        }

        final ServerConfigurationManager config = server.getConfigurationManager();
        // Refuses any name already online, real or fake, so a fake never replaces a connected
        // player.
        if (config.getPlayerForUsername(normalized) != null) {
            sendKey(sender, "commands.carpet.player.spawn.name_in_use", normalized);
            return false;
        }

        final WorldServer targetWorld = getSenderWorldOrOverworld(server, sender);
        // A demo server gets a DemoWorldManager; either manager is bound to the world the fake
        // spawns in.
        final ItemInWorldManager playerManager = server.isDemo()
                ? new DemoWorldManager(targetWorld)
                : new ItemInWorldManager(targetWorld);
        final ServerPlayer fake = new ServerPlayer(server, targetWorld, normalized, playerManager);
        // The dummy network manager discards every outgoing packet, so the handler works with no
        // socket behind it.
        final NetServerHandler netHandler = new NetServerHandler(server, new DummyNetworkManager(), fake);

        // Coordinates are used only when all three are given; if any is null the fake goes to the
        // sender's block or the world spawn instead.
        if (x != null && y != null && z != null) {
            fake.setLocationAndAngles(x.doubleValue(), y.doubleValue(), z.doubleValue(), 0.0F, 0.0F);
        } else {
            placeAtSenderOrSpawn(fake, targetWorld, sender);
        }
        // Game type comes from the target world's settings and is set after placement, before the
        // player is logged in.
        playerManager.initializeGameType(targetWorld.getWorldInfo().getGameType());

        // Logs the fake in through the configuration manager, then registers its handler with the
        // network thread.
        config.playerLoggedIn(fake);
        server.getNetworkThread().addPlayer(netHandler);

        // Records are keyed by lower-case name, so "Bot" and "bot" share one entry.
        final String lowerName = normalized.toLowerCase(Locale.ROOT);
        FAKE_PLAYER_NAMES.add(lowerName);
        // A fresh spawn clears any invincible mark left by an earlier fake with this name.
        INVINCIBLE_FAKE_NAMES.remove(lowerName);
        // The spawn point is read back from the fake after placement, so it holds the final spot,
        // e.g. (10.5, 64, -2.5) for a sender on block (10, 64, -3).
        FAKE_SPAWN_POINTS.put(lowerName,
                new FakeSpawnPoint(fake.dimension, fake.posX, fake.posY, fake.posZ, fake.rotationYaw, fake.rotationPitch));

        sendKey(sender, "commands.carpet.player.spawn.ok", normalized);
        return true;
    }

    public static synchronized int removeFake(String name, ICommandSender sender) {
        // Both "*" and "all", in any case, remove every online fake; the return is the number
        // actually removed.
        if ("*".equals(name) || "all".equalsIgnoreCase(name)) {
            // Works on a copy of the display names; each removal changes the name set but not this
            // list.
            final List<String> names = new ArrayList<String>(getOnlineFakeNames());
            if (names.isEmpty()) {
                sendKey(sender, "commands.carpet.player.kill.none");
                return 0;
            }
            int removed = 0;
            for (String fakeName : names) {
                if (removeFakeInternal(fakeName)) {
                    removed++;
                }
            }
            sendKey(sender, "commands.carpet.player.kill.all_ok", removed);
            return removed;
        }

        final String normalized = normalizeName(name);
        if (normalized == null) {
            sendKey(sender, "commands.carpet.player.spawn.invalid_name", name);
            return 0;
        }

        // Only an online name recorded as a fake can be removed; a real player or an offline name
        // gets the not_fake message.
        if (!isFakeNameOnline(normalized)) {
            sendKey(sender, "commands.carpet.player.kill.not_fake", normalized);
            return 0;
        }

        if (removeFakeInternal(normalized)) {
            sendKey(sender, "commands.carpet.player.kill.ok", normalized);
            return 1;
        }

        // Reached when the fake passed the online check but removeFakeInternal could not find or
        // remove it.
        sendKey(sender, "commands.carpet.player.kill.not_found", normalized);
        return 0;
    }

    public static synchronized List<String> getOnlineFakeNames() {
        // Purges stale records first, then maps each stored lower-case name to the player's own
        // display name and sorts case-insensitively, e.g. players "Zed" and "bot" give [bot, Zed].
        cleanupStaleNames();
        if (FAKE_PLAYER_NAMES.isEmpty()) {
            // This empty list is immutable; callers that edit the result must copy it.
            return Collections.emptyList();
        }
        final List<String> result = new ArrayList<String>();
        final MinecraftServer server = MinecraftServer.getServer();
        if (server == null) {
            return result;
        }
        final ServerConfigurationManager config = server.getConfigurationManager();
        for (String lowerName : FAKE_PLAYER_NAMES) {
            final ServerPlayer player = config.getPlayerForUsername(lowerName);
            if (player != null) {
                result.add(player.getCommandSenderName());
            }
        }
        Collections.sort(result, String.CASE_INSENSITIVE_ORDER);
        return result;
    }

    public static synchronized int reportFakePosition(String name, ICommandSender sender) {
        // Both "*" and "all" report every online fake and return how many lines were sent.
        if ("*".equals(name) || "all".equalsIgnoreCase(name)) {
            final List<String> names = getOnlineFakeNames();
            if (names.isEmpty()) {
                sendKey(sender, "commands.carpet.player.pos.none");
                return 0;
            }
            int reported = 0;
            for (String fakeName : names) {
                // A fake that left between listing and lookup is skipped and not counted.
                final ServerPlayer fake = getOnlinePlayer(fakeName);
                if (fake == null) {
                    continue;
                }
                sendPositionMessage(sender, fake);
                reported++;
            }
            return reported;
        }

        final String normalized = normalizeName(name);
        if (normalized == null) {
            sendKey(sender, "commands.carpet.player.spawn.invalid_name", name);
            return 0;
        }

        final ServerPlayer fake = getOnlinePlayer(normalized);
        // A real player with this name is answered like an unknown name, with the not_fake
        // message.
        if (fake == null || !isKnownFakeName(fake.getCommandSenderName())) {
            sendKey(sender, "commands.carpet.player.kill.not_fake", normalized);
            return 0;
        }

        sendPositionMessage(sender, fake);
        return 1;
    }

    public static synchronized boolean isKnownFakeName(String name) {
        // Null is never a fake; other names match case-insensitively through their lower-case
        // form.
        if (name == null) {
            return false;
        }
        return FAKE_PLAYER_NAMES.contains(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Its only caller, removeFake, holds the class lock. Returns true only when a recorded fake
     * was logged out and all four records under its name were dropped.
     */
    private static boolean removeFakeInternal(String name) {
        final MinecraftServer server = MinecraftServer.getServer();
        if (server == null) {
            return false;
        }
        final ServerConfigurationManager config = server.getConfigurationManager();
        final ServerPlayer fake = config.getPlayerForUsername(name);
        // An offline name has only its name entry dropped here; its other records go at the next
        // cleanupStaleNames.
        if (fake == null) {
            FAKE_PLAYER_NAMES.remove(name.toLowerCase(Locale.ROOT));
            return false;
        }
        // A real player whose name matches is left alone.
        if (!isKnownFakeName(fake.getCommandSenderName())) {
            return false;
        }
        // Logs the fake out, then clears its records keyed by the server's spelling of the name.
        config.playerLoggedOut(fake);
        final String lower = fake.getCommandSenderName().toLowerCase(Locale.ROOT);
        FAKE_PLAYER_NAMES.remove(lower);
        INVINCIBLE_FAKE_NAMES.remove(lower);
        FAKE_RESPAWN_COUNTDOWNS.remove(lower);
        FAKE_SPAWN_POINTS.remove(lower);
        return true;
    }

    public static synchronized boolean isInvincible(String name) {
        // Case-insensitive; null is never invincible.
        if (name == null) {
            return false;
        }
        return INVINCIBLE_FAKE_NAMES.contains(name.toLowerCase(Locale.ROOT));
    }

    /** @return {@code true} when set; {@code false} when the name is not a known fake. */
    public static synchronized boolean setInvincible(String name, boolean value) {
        // isKnownFakeName rejects null, so toLowerCase below never sees it.
        if (!isKnownFakeName(name)) {
            return false;
        }
        final String lower = name.toLowerCase(Locale.ROOT);
        if (value) {
            INVINCIBLE_FAKE_NAMES.add(lower);
        } else {
            INVINCIBLE_FAKE_NAMES.remove(lower);
        }
        return true;
    }

    public static synchronized List<String> getInvincibleFakeNames() {
        // The result keeps the sorted order of getOnlineFakeNames and holds only marked fakes that
        // are online now.
        if (INVINCIBLE_FAKE_NAMES.isEmpty()) {
            return Collections.emptyList();
        }
        final List<String> online = getOnlineFakeNames();
        final List<String> result = new ArrayList<String>();
        for (String name : online) {
            if (INVINCIBLE_FAKE_NAMES.contains(name.toLowerCase(Locale.ROOT))) {
                result.add(name);
            }
        }
        return result;
    }

    /**
     * Not synchronized as a whole: names are copied under the class lock and each fake is updated
     * outside it, so the lock is not held while entities update.
     */
    public static void tickFakePlayers() {
        final MinecraftServer server = MinecraftServer.getServer();
        if (server == null) {
            return;
        }

        List<String> names;
        synchronized (FakePlayerController.class) {
            if (FAKE_PLAYER_NAMES.isEmpty()) {
                return;
            }
            names = new ArrayList<String>(FAKE_PLAYER_NAMES);
        }

        final ServerConfigurationManager config = server.getConfigurationManager();
        for (String lower : names) {
            final ServerPlayer fake = config.getPlayerForUsername(lower);
            // A name whose player is no longer listed is skipped; cleanupStaleNames drops it
            // later.
            if (fake == null) {
                continue;
            }

            // A dead fake is not updated, only counted down toward respawn.
            if (fake.isDead) {
                tickFakeRespawnCountdown(config, lower, fake);
                continue;
            }

            // Alive again, so any countdown left from an earlier death is dropped and the next
            // death starts from the full delay.
            synchronized (FakePlayerController.class) {
                FAKE_RESPAWN_COUNTDOWNS.remove(lower);
            }

            // With no client sending movement, the player's update and the server's movement
            // handling are run here; a failure is logged and the loop moves on to the next fake.
            try {
                fake.onUpdateEntity();
                config.serverUpdateMountedMovingPlayer(fake);
            } catch (Throwable t) {
                System.err.println("[Carpet] Failed to tick fake player " + lower + ": " + t);
            }
        }
    }

    /**
     * The count starts at getAutoRespawnSeconds and drops by one only on calls where the world's
     * total time is a multiple of 20. With 5 seconds and a call on every world tick, the respawn
     * comes 80 to 99 ticks after the first dead call, depending on where that call falls in the
     * 20-tick cycle; the entry is removed at zero so a later death starts fresh.
     */
    private static void tickFakeRespawnCountdown(ServerConfigurationManager config, String lowerName, ServerPlayer deadFake) {
        int countdown;
        synchronized (FakePlayerController.class) {
            Integer current = FAKE_RESPAWN_COUNTDOWNS.get(lowerName);
            countdown = current != null ? current.intValue() : getAutoRespawnSeconds();
            if ((deadFake.worldObj.getTotalWorldTime() % 20L) == 0L && countdown > 0) {
                countdown--;
            }
            if (countdown <= 0) {
                FAKE_RESPAWN_COUNTDOWNS.remove(lowerName);
            } else {
                FAKE_RESPAWN_COUNTDOWNS.put(lowerName, Integer.valueOf(countdown));
            }
        }

        // Respawn runs outside the lock, after the countdown entry is already gone.
        if (countdown <= 0) {
            respawnFake(config, deadFake);
        }
    }

    /**
     * Rounds the configured delay and keeps it within 1 to 3600 seconds; NaN or infinite gives 5.
     * For example 2.5 rounds to 3, and 0.2 rounds to 0, which becomes 1.
     */
    private static int getAutoRespawnSeconds() {
        final double configured = CarpetConfig.fakeAutoRespawnSeconds.getDoubleValue();
        if (Double.isNaN(configured) || Double.isInfinite(configured)) {
            return 5;
        }
        final int rounded = (int) Math.round(configured);
        return Math.max(1, Math.min(3600, rounded));
    }

    /**
     * Respawns into the recorded dimension, or the current one if no spawn point is stored, then
     * moves the returned player to the recorded coordinates and rotation. Any failure is logged,
     * so the tick loop carries on.
     */
    private static void respawnFake(ServerConfigurationManager config, ServerPlayer deadFake) {
        try {
            final String lowerName = deadFake.getCommandSenderName().toLowerCase(Locale.ROOT);
            final FakeSpawnPoint spawnPoint;
            synchronized (FakePlayerController.class) {
                spawnPoint = FAKE_SPAWN_POINTS.get(lowerName);
            }

            final int targetDimension = spawnPoint != null ? spawnPoint.dimension : deadFake.dimension;
            final ServerPlayer respawned = config.respawnPlayer(deadFake, targetDimension, false);

            if (respawned != null && spawnPoint != null) {
                respawned.setLocationAndAngles(spawnPoint.x, spawnPoint.y, spawnPoint.z, spawnPoint.yaw, spawnPoint.pitch);
                respawned.setPositionAndUpdate(spawnPoint.x, spawnPoint.y, spawnPoint.z);
            }
        } catch (Throwable t) {
            System.err.println("[Carpet] Failed to respawn fake player " + deadFake.getCommandSenderName() + ": " + t);
        }
    }

    /**
     * Null when there is no server or no player by that name.
     */
    private static ServerPlayer getOnlinePlayer(String name) {
        final MinecraftServer server = MinecraftServer.getServer();
        if (server == null) {
            return null;
        }
        return server.getConfigurationManager().getPlayerForUsername(name);
    }

    /**
     * Sends name, dimension number and x, y, z to the sender as one translated line.
     */
    private static void sendPositionMessage(ICommandSender sender, ServerPlayer fake) {
        sendKey(sender, "commands.carpet.player.pos.entry",
                fake.getCommandSenderName(),
                Integer.valueOf(fake.dimension),
                formatCoordinate(fake.posX),
                formatCoordinate(fake.posY),
                formatCoordinate(fake.posZ));
    }

    /**
     * Formats to two decimals with Locale.ROOT, so the separator is a dot, then drops one trailing
     * zero: 12.34 stays, 12.50 becomes 12.5 and 12.00 becomes 12.0.
     */
    private static String formatCoordinate(double value) {
        final String formatted = String.format(Locale.ROOT, "%.2f", Double.valueOf(value));
        if (formatted.endsWith("00")) {
            return formatted.substring(0, formatted.length() - 1);
        }
        if (formatted.endsWith("0")) {
            return formatted.substring(0, formatted.length() - 1);
        }
        return formatted;
    }

    /**
     * True only for a recorded fake name that the server still lists.
     */
    private static boolean isFakeNameOnline(String name) {
        if (!isKnownFakeName(name)) {
            return false;
        }
        final MinecraftServer server = MinecraftServer.getServer();
        if (server == null) {
            return false;
        }
        return server.getConfigurationManager().getPlayerForUsername(name) != null;
    }

    /**
     * With no server every record is cleared; otherwise offline names go first and the invincible
     * marks, countdowns and spawn points follow them.
     */
    private static void cleanupStaleNames() {
        final MinecraftServer server = MinecraftServer.getServer();
        if (server == null) {
            FAKE_PLAYER_NAMES.clear();
            INVINCIBLE_FAKE_NAMES.clear();
            FAKE_RESPAWN_COUNTDOWNS.clear();
            FAKE_SPAWN_POINTS.clear();
            return;
        }
        final ServerConfigurationManager config = server.getConfigurationManager();
        FAKE_PLAYER_NAMES.removeIf(name -> config.getPlayerForUsername(name) == null);
        INVINCIBLE_FAKE_NAMES.removeIf(name -> !FAKE_PLAYER_NAMES.contains(name));
        FAKE_RESPAWN_COUNTDOWNS.keySet().removeIf(name -> !FAKE_PLAYER_NAMES.contains(name));
        FAKE_SPAWN_POINTS.keySet().removeIf(name -> !FAKE_PLAYER_NAMES.contains(name));
    }

    /**
     * Trims whitespace and accepts 1 to 16 letters, digits or underscores while keeping case: "
     * Bot_1 " gives "Bot_1", while "a-b" or a 17-character name gives null.
     */
    private static String normalizeName(String input) {
        if (input == null) {
            return null;
        }
        final String trimmed = input.trim();
        if (!trimmed.matches("^[A-Za-z0-9_]{1,16}$")) {
            return null;
        }
        return trimmed;
    }

    /**
     * Uses the sender's world when it is a server world, otherwise the world for dimension 0.
     */
    private static WorldServer getSenderWorldOrOverworld(MinecraftServer server, ICommandSender sender) {
        final World world = sender.getEntityWorld();
        if (world instanceof WorldServer) {
            return (WorldServer) world;
        }
        return server.worldServerForDimension(0);
    }

    /**
     * Centres the fake on the sender's block, or on the world spawn when the sender has no
     * coordinates, with yaw and pitch zero.
     */
    private static void placeAtSenderOrSpawn(ServerPlayer fake, WorldServer world, ICommandSender sender) {
        final ChunkCoordinates senderPos = sender.getPlayerCoordinates();
        if (senderPos != null) {
            fake.setLocationAndAngles(senderPos.posX + 0.5D, senderPos.posY, senderPos.posZ + 0.5D, 0.0F, 0.0F);
            return;
        }
        final ChunkCoordinates spawn = world.getSpawnPoint();
        fake.setLocationAndAngles(spawn.posX + 0.5D, spawn.posY, spawn.posZ + 0.5D, 0.0F, 0.0F);
    }

    /**
     * Replies with a translation key plus substitution arguments rather than fixed text.
     */
    private static void sendKey(ICommandSender sender, String key, Object... args) {
        sender.sendChatToPlayer(ChatMessageComponent.createFromTranslationWithSubstitutions(key, args));
    }

    /**
     * Immutable snapshot of where a fake stood right after spawning.
     */
    private static final class FakeSpawnPoint {
        private final int dimension;
        private final double x;
        private final double y;
        private final double z;
        private final float yaw;
        private final float pitch;

        private FakeSpawnPoint(int dimension, double x, double y, double z, float yaw, float pitch) {
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.pitch = pitch;
        }
    }

    /**
     * Connection with no socket: sends, reads and shutdowns do nothing, packet counts are zero,
     * and the address is a fixed loopback one with port 0.
     */
    private static final class DummyNetworkManager implements INetworkManager {
        private static final SocketAddress SOCKET_ADDRESS = new InetSocketAddress("127.0.0.1", 0);

        @SuppressWarnings("unused")
        private NetHandler netHandler;

        @Override
        public void setNetHandler(NetHandler netHandler) {
            this.netHandler = netHandler;
        }

        @Override
        public void addToSendQueue(Packet packet) {

        }

        @Override
        public void wakeThreads() {

        }

        @Override
        public void processReadPackets() {

        }

        @Override
        public int clearReceivedPackets() {
            return 0;
        }

        @Override
        public SocketAddress getSocketAddress() {
            return SOCKET_ADDRESS;
        }

        @Override
        public void serverShutdown() {

        }

        @Override
        public int packetSize() {
            return 0;
        }

        @Override
        public void networkShutdown(String reason, Object... args) {

        }

        @Override
        public void closeConnections() {
            // Drops the only reference this manager keeps to its handler.
            this.netHandler = null;
        }
    }
}

// Stand-in for the game's (integrated) server: a fixed-step loop of 50 ms ticks on its own thread.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import moddedmite.rustedironcore.api.event.Handlers;

import net.minecraft.ChatMessageComponent;
import net.minecraft.ChunkCoordinates;
import net.minecraft.ICommandSender;
import net.minecraft.NetworkListenThread;
import net.minecraft.ServerCommandManager;
import net.minecraft.ServerConfigurationManager;
import net.minecraft.World;
import net.minecraft.WorldServer;

public class MinecraftServer implements ICommandSender, Runnable {
    private static MinecraftServer mcServer;
    private final String serverOwner;
    private final ServerCommandManager commandManager = new ServerCommandManager();
    private final ServerConfigurationManager serverConfigManager = new ServerConfigurationManager(this);
    private final NetworkListenThread networkThread = new NetworkListenThread();
    public final WorldServer[] worldServers = {new WorldServer(0), new WorldServer(-1), new WorldServer(1)};
    private final Queue<Object[]> pendingCommands = new ConcurrentLinkedQueue<>();
    private volatile boolean serverRunning = true;
    private Thread serverThread;
    private int tickCounter;
    private long ticksDone;

    public MinecraftServer(String serverOwner) {
        this.serverOwner = serverOwner;
        mcServer = this;
    }

    public static MinecraftServer getServer() {
        return mcServer;
    }

    public static long getSystemTimeMillis() {
        return System.currentTimeMillis();
    }

    public void startServerThread() {
        serverThread = new Thread(this, "Server thread");
        serverThread.start();
    }

    public void stopServer() throws InterruptedException {
        serverRunning = false;
        serverThread.join();
    }

    /**
     * Runs 50 ms of clock time a tick; a stall of more than two seconds is not caught up.
     */
    @Override
    public void run() {
        long lastTime = getSystemTimeMillis();
        long lag = 0L;
        try {
            while (serverRunning) {
                long now = getSystemTimeMillis();
                // The step added to the lag is clamped to between 0 and 2000 ms with nothing
                // written, whereas the game's server logs a warning when it falls more than two
                // seconds behind or when the clock goes backwards.
                lag += Math.max(0L, Math.min(2000L, now - lastTime));
                lastTime = now;
                while (lag >= 50L && serverRunning) {
                    lag -= 50L;
                    tick();
                    synchronized (this) {
                        ++ticksDone;
                        notifyAll();
                    }
                }
                Thread.sleep(1L);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Waits until the given number of whole ticks have run after this call.
     */
    public synchronized void waitForTicks(int count) throws InterruptedException {
        long target = ticksDone + count + 1;
        while (ticksDone < target && serverRunning) {
            wait(100L);
        }
    }

    public void tick() {
        ++tickCounter;
        Object[] pending;
        while ((pending = pendingCommands.poll()) != null) {
            commandManager.executeCommand((ICommandSender) pending[0], (String) pending[1], true);
        }
        updateTimeLightAndEntities();
        Handlers.Tick.onServerTick(this);
        if (tickCounter % 900 == 0) {
            serverConfigManager.saveAllPlayerData();
            saveAllWorlds(true, false);
        }
    }

    public void updateTimeLightAndEntities() {
        for (WorldServer world : worldServers) {
            world.tick();
            world.updateEntities();
            world.getEntityTracker().updateTrackedEntities();
        }
        networkThread.networkTick();
        serverConfigManager.sendPlayerInfoToAllPlayers(false);
    }

    /**
     * This stand-in keeps nothing on disk.
     */
    public void saveAllWorlds(boolean dontLog, boolean flush) {
    }

    /**
     * A command typed at the server console, run at the start of the next tick.
     */
    public void addPendingCommand(String line, ICommandSender sender) {
        pendingCommands.add(new Object[] {sender, line});
    }

    public ServerConfigurationManager getConfigurationManager() {
        return serverConfigManager;
    }

    public ServerCommandManager getCommandManager() {
        return commandManager;
    }

    public NetworkListenThread getNetworkThread() {
        return networkThread;
    }

    public WorldServer worldServerForDimension(int dimension) {
        for (WorldServer world : worldServers) {
            if (world.dimensionId == dimension) {
                return world;
            }
        }
        return worldServers[0];
    }

    public String getServerOwner() {
        return serverOwner;
    }

    /**
     * This stub always returns false, while the game's server reports whether it was started in
     * demo mode.
     */
    public boolean isDemo() {
        return false;
    }

    public void logWarning(String message) {
        System.err.println("[Server] WARNING " + message);
    }

    @Override
    public String getCommandSenderName() {
        return "Server";
    }

    @Override
    public void sendChatToPlayer(ChatMessageComponent message) {
        System.out.println("[Server] " + message.translate());
    }

    @Override
    public boolean canCommandSenderUseCommand(int level, String commandName) {
        return true;
    }

    @Override
    public ChunkCoordinates getPlayerCoordinates() {
        // This stub returns null, unlike the game's server, which gives coordinates of 0, 0, 0.
        return null;
    }

    @Override
    public World getEntityWorld() {
        return worldServers[0];
    }
}

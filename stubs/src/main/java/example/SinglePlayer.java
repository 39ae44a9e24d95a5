// The single-player example: does the host's part that the game and the loader would do. It loads
// the mods, starts the integrated server, connects the owner's client over an in-memory connection,
// and types each line of standard input into chat, printing the replies and the HUD.
package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.ChatMessageComponent;
import net.minecraft.EntityClientPlayerMP;
import net.minecraft.ItemInWorldManager;
import net.minecraft.MemoryConnection;
import net.minecraft.Minecraft;
import net.minecraft.NetClientHandler;
import net.minecraft.ServerPlayer;
import net.minecraft.WorldClient;
import net.minecraft.WorldServer;
import net.minecraft.server.MinecraftServer;
import net.xiaoyu233.fml.FishModLoader;
import net.xiaoyu233.fml.reload.event.CommandRegisterEvent;
import net.xiaoyu233.fml.reload.event.MITEEvents;

public final class SinglePlayer {
    public final MinecraftServer server;
    public final Minecraft mc = new Minecraft();

    private SinglePlayer(String owner) {
        FishModLoader.loadMods();
        server = new MinecraftServer(owner);
        MITEEvents.MITE_EVENT_BUS.post(new CommandRegisterEvent(server.getCommandManager()));
        server.startServerThread();
        mc.theWorld = new WorldClient(0);
        mc.thePlayer = connect(owner).player;
    }

    public static SinglePlayer start(String owner) {
        return new SinglePlayer(owner);
    }

    /**
     * A client of the given name joins the server; its handler holds what the server sends it.
     */
    public NetClientHandler connect(String name) {
        MemoryConnection clientEnd = new MemoryConnection();
        NetClientHandler handler = new NetClientHandler(clientEnd);
        new EntityClientPlayerMP(mc.theWorld, name, handler);
        WorldServer world = server.worldServerForDimension(0);
        server.getConfigurationManager().initializeConnectionToPlayer(clientEnd.getPeer(),
                new ServerPlayer(server, world, name, new ItemInWorldManager(world)));
        return handler;
    }

    /**
     * The owner types a line into chat; once the server has run it, the client runs a frame.
     */
    public void type(String line) throws InterruptedException {
        mc.thePlayer.sendChatMessage(line);
        server.waitForTicks(1);
        mc.runGameLoop();
    }

    public static void main(String[] args) throws Exception {
        SinglePlayer game = start("Steve");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            game.type(line);
            for (ChatMessageComponent message : game.mc.thePlayer.sendQueue.receivedChat) {
                System.out.println(message.translate());
            }
            game.mc.thePlayer.sendQueue.receivedChat.clear();
            for (String hud : game.mc.fontRenderer.drawnStrings) {
                System.out.println("[HUD] " + hud);
            }
        }
        game.server.stopServer();
    }
}

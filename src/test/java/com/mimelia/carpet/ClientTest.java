/*
 * Tests what a player sees on the client side: tab completion, the permission check on commands,
 * the tick state sent to a player who joins and its packet bytes, the tick HUD lines, the TPS
 * hotkeys and the mod menu config screen. Every test drives the one shared game in Game, usually
 * by having Steve type into chat. The server, the client and ClientTickRateState are shared by all
 * tests, so each test starts from the state the last reset left behind.
 */
package com.mimelia.carpet;

import static com.mimelia.carpet.Game.keys;
import static com.mimelia.carpet.Game.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mimelia.carpet.network.S2C.S2CTickStatePacket;
import com.mimelia.carpet.util.ClientTickRateState;

import fi.dy.masa.malilib.config.ConfigManager;
import fi.dy.masa.malilib.config.ConfigTab;
import fi.dy.masa.malilib.gui.GuiConfigs;

import io.github.prospector.modmenu.ModMenu;

import java.util.ArrayList;
import java.util.List;

import moddedmite.rustedironcore.network.PacketByteBuf;

import net.minecraft.EntityClientPlayerMP;
import net.minecraft.GuiScreen;
import net.minecraft.MemoryConnection;
import net.minecraft.NetClientHandler;
import net.minecraft.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ClientTest {
    @AfterEach
    void reset() {
        // Game.GAME lives for the whole test run, so without this a tick rate, a sync setting or a
        // fake set by one test would still be in force in the next.
        Game.reset();
    }

    /**
     * Asks the server's command manager which completions Steve would be offered for this partly
     * typed line, as a list in the order the command gives them.
     */
    private static List<Object> possible(String line) {
        ServerPlayer steve = Game.player("Steve");
        return Game.GAME.server.getCommandManager().getPossibleCommands(steve, line);
    }

    @Test
    void tabCompletesPlayerAndTickWords() {
        // Bob has to exist so that the kill completion lists his name in front of "all".
        type("/player spawn Bob");
        assertEquals(List.of("freeze"), possible("/tick fr"));
        assertEquals(List.of("on", "off", "status"), possible("/tick freeze "));
        assertEquals(List.of("on", "off", "status"), possible("/tick clientrate sync "));
        // "SP" still completes to "spawn", so matching ignores case; after two spawn words a
        // coordinate slot is offered only "~".
        assertEquals(List.of("spawn"), possible("/player SP"));
        assertEquals(List.of("Bob", "all"), possible("/player kill "));
        assertEquals(List.of("~"), possible("/player spawn Ann 1 "));
        assertEquals(List.of("off"), possible("/player invincible Bob of"));
    }

    @Test
    void onlyOpsAndTheOwnerMayUseTheCommands() {
        NetClientHandler alex = Game.GAME.connect("Alex");
        for (String command : new String[] {"/player list", "/tick", "/th 1"}) {
            // awaitKey scans the whole received list, so an earlier permission message left in it
            // would satisfy the wait for the next command.
            alex.receivedChat.clear();
            alex.player.sendChatMessage(command);
            Game.awaitKey(alex, "commands.generic.permission");
        }
        // Once Alex is an op, the same /tick reaches the status reply instead of the permission
        // message.
        Game.GAME.server.getConfigurationManager().addOp("Alex");
        alex.player.sendChatMessage("/tick");
        Game.awaitKey(alex, "commands.carpet.tick.status");
        // Steve, the owner, gets the status reply as well.
        assertEquals(List.of("commands.carpet.tick.status"), keys("/tick"));
    }

    @Test
    void joiningPlayersGetTheCurrentTickState() {
        type("/tick rate 40");
        type("/tick clientrate sync on");
        // Clears the client state so the values checked below can only come from what the server
        // sends Bea when she joins.
        ClientTickRateState.reset();
        NetClientHandler bea = Game.GAME.connect("Bea");
        bea.processReadPackets();
        assertEquals(40.0F, ClientTickRateState.getServerTps());
        // The speed of 2.0 is the joined rate of 40 divided by the default of 20.
        assertEquals(2.0F, ClientTickRateState.getTimerSpeed());
        assertTrue(ClientTickRateState.isAutoSync());
    }

    /**
     * Reads a tick state packet from the bytes and returns what it writes again.
     */
    private static PacketByteBuf readAndWriteAgain(PacketByteBuf written) {
        PacketByteBuf again = new PacketByteBuf();
        new S2CTickStatePacket(new PacketByteBuf(written.toByteArray())).write(again);
        return new PacketByteBuf(again.toByteArray());
    }

    @Test
    void tickStateSurvivesItsBytesWithBadValuesClamped() {
        PacketByteBuf out = new PacketByteBuf();
        // NaN and 25 both come back as 20 after one trip through the bytes.
        new S2CTickStatePacket(Float.NaN, 25.0F, true).write(out);
        PacketByteBuf in = readAndWriteAgain(out);
        assertEquals(20.0F, in.readFloat());
        assertEquals(20.0F, in.readFloat());
        assertTrue(in.readBoolean());
        // The raw floats are written by hand, so the clamping seen below comes from reading the
        // bytes and not from the constructor: 0 becomes 0.1 and infinity becomes 1.0.
        PacketByteBuf wild = new PacketByteBuf();
        wild.writeFloat(0.0F);
        wild.writeFloat(Float.POSITIVE_INFINITY);
        wild.writeBoolean(false);
        PacketByteBuf clamped = readAndWriteAgain(wild);
        assertEquals(0.1F, clamped.readFloat());
        assertEquals(1.0F, clamped.readFloat());
        assertFalse(clamped.readBoolean());
    }

    @Test
    void hudShowsTheTickStateOnlyAwayFromDefaults() {
        // The config written by Game turns the HUD on, yet at the default tick state the frame
        // draws no line.
        Game.GAME.mc.runGameLoop();
        assertEquals(List.of(), Game.GAME.mc.fontRenderer.drawnStrings);
        type("/tick rate 40");
        // type runs a client frame after the server tick, so the drawn strings already reflect the
        // new rate.
        assertEquals(List.of("Server TPS: 40.0"), Game.GAME.mc.fontRenderer.drawnStrings);
        type("/tick clientrate sync on");
        // The lines come in this order, and 2.00x is 40 divided by 20.
        assertEquals(List.of("Client rate sync: on", "Client speed: 2.00x", "Server TPS: 40.0"),
                Game.GAME.mc.fontRenderer.drawnStrings);
    }

    @Test
    void tpsHotkeysSendTheAdjustedRate() {
        type("/tick rate 40");
        // F8 is the TPS increase key set in Game's config file; true means the key was handled.
        assertTrue(ConfigManager.getInstance().onKeyPressed("F8"));
        // Gives the server two ticks to run the command the hotkey sent.
        Game.waitTicks(2);
        Game.chat().clear();
        Game.GAME.mc.runGameLoop();
        // Chat is cleared first, so the only reply is the one read in this frame: 40 plus a step
        // of 10 gives 50.
        assertEquals(List.of(50.0D), Game.chat().get(0).getSubstitutions());
        assertEquals(50.0F, ClientTickRateState.getServerTps());
        // F9 is bound to nothing, so the press is not handled.
        assertFalse(ConfigManager.getInstance().onKeyPressed("F9"));
    }

    @Test
    void tpsHotkeysClampAndFormatTheRate() {
        EntityClientPlayerMP steve = Game.GAME.mc.thePlayer;
        MemoryConnection connection = new MemoryConnection();
        NetClientHandler server = new NetClientHandler(connection.getPeer());
        // Steve is swapped for a player whose handler writes into a private in-memory connection,
        // so the lines the hotkeys send can be read directly instead of reaching the real server.
        Game.GAME.mc.thePlayer = new EntityClientPlayerMP(steve.worldObj, "Steve", new NetClientHandler(connection));
        try {
            ClientTickRateState.setServerTps(5.0F);
            // The hotkey starts from the client's stored TPS and moves it by 10: 5 minus 10 is
            // clamped to 0.100, 12.5 minus 10 gives 2.500, and 9995 plus 10 is capped at 10000.
            ConfigManager.getInstance().onKeyPressed("F7");
            ClientTickRateState.setServerTps(12.5F);
            ConfigManager.getInstance().onKeyPressed("F7");
            ClientTickRateState.setServerTps(9995.0F);
            ConfigManager.getInstance().onKeyPressed("F8");
        } finally {
            // Restores the real Steve even if a press throws, so later tests still talk to the
            // server.
            Game.GAME.mc.thePlayer = steve;
        }
        // Reading the peer's packets fills the receiving handler's chat list with the three lines,
        // in the order they were sent.
        connection.getPeer().processReadPackets();
        List<String> sent = new ArrayList<>();
        server.receivedChat.forEach(line -> sent.add(line.getText()));
        assertEquals(List.of("/tick rate 0.100", "/tick rate 2.500", "/tick rate 10000"), sent);
    }

    @Test
    void modMenuOpensTheConfigScreenWithItsTabs() {
        GuiScreen parent = new GuiScreen();
        // Exactly one screen comes back: a config screen that keeps the given parent and has three
        // tabs in a fixed order.
        List<GuiScreen> screens = ModMenu.openConfigScreens(parent);
        assertEquals(1, screens.size());
        GuiConfigs screen = (GuiConfigs) screens.get(0);
        assertSame(parent, screen.getParent());
        List<String> tabs = new ArrayList<>();
        for (ConfigTab tab : screen.getTabs()) {
            tabs.add(tab.getName());
        }
        assertEquals(List.of("hud", "tick", "hotkey"), tabs);
    }
}

/*
 * Implements the "player" server command (alias "bot"), which parses subcommands and hands each to
 * FakePlayerController to spawn, remove, list, locate or change invincibility of fake players.
 * processCommand lowercases the first argument and dispatches to a handler; each handler checks
 * its argument count and replies through translation keys rather than literal text. Spawn
 * coordinates accept absolute numbers or "~" offsets from the sender's position. Access needs
 * permission level 2 or a sender named like the server owner, and tab completion offers
 * subcommands, online fake names plus "all", on/off values and "~".
 */
package com.mimelia.carpet.command;

import com.mimelia.carpet.util.FakePlayerController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatMessageComponent;
import net.minecraft.ChunkCoordinates;
import net.minecraft.ICommand;
import net.minecraft.ICommandSender;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;

public class CommandPlayer implements ICommand {

    @Override
    public String getCommandName() {
        return "player";
    }

    @Override
    public String getCommandUsage(ICommandSender sender) {
        return "commands.carpet.player.usage";
    }

    @Override
    public List getCommandAliases() {
        return Collections.singletonList("bot");
    }

    @Override
    public void processCommand(ICommandSender sender, String[] args) {
        if (args.length == 0) {
            sendKey(sender, this.getCommandUsage(sender));
            return;
        }
        // Lowercased with Locale.ROOT, so "SPAWN" and "Spawn" both match regardless of the default
        // locale.
        String sub = args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "spawn": {
                handleSpawn(sender, args);
                break;
            }
            // "kill" and "remove" share one branch; the name in args[1] is passed as typed and any
            // further arguments are ignored.
            case "kill":
            case "remove": {
                if (args.length < 2) {
                    sendKey(sender, "commands.carpet.player.kill.usage");
                    return;
                }
                FakePlayerController.removeFake(args[1], sender);
                break;
            }
            case "list": {
                handleList(sender);
                break;
            }
            case "invincible": {
                handleInvincible(sender, args);
                break;
            }
            // "position" is accepted here, though tab completion only suggests "pos".
            case "pos":
            case "position": {
                handlePosition(sender, args);
                break;
            }
            default:
                sendKey(sender, this.getCommandUsage(sender));
        }
    }

    private void handleSpawn(ICommandSender sender, String[] args) {
        // Only two shapes are valid: "spawn <name>" with 2 args, or "spawn <name> <x> <y> <z>"
        // with 5; 3, 4 or 6+ args print usage.
        if (args.length != 2 && args.length != 5) {
            sendKey(sender, "commands.carpet.player.spawn.usage");
            return;
        }
        if (args.length == 2) {
            FakePlayerController.spawnFake(args[1], sender);
            return;
        }

        SpawnCoordinates coordinates = parseSpawnCoordinates(sender, args[2], args[3], args[4]);
        // Null means at least one coordinate failed to resolve; all three raw tokens are echoed
        // back so the user can see which input was rejected.
        if (coordinates == null) {
            sendKey(sender, "commands.carpet.player.spawn.invalid_coordinate", args[2], args[3], args[4]);
            sendKey(sender, "commands.carpet.player.spawn.usage");
            return;
        }
        FakePlayerController.spawnFake(args[1], sender, coordinates.x, coordinates.y, coordinates.z);
    }


    private void handlePosition(ICommandSender sender, String[] args) {
        if (args.length != 2) {
            sendKey(sender, "commands.carpet.player.pos.usage");
            return;
        }
        FakePlayerController.reportFakePosition(args[1], sender);
    }

    /**
     * Resolves the three tokens against the sender's block coordinates, which are integers, so "~"
     * bases are whole block positions. With no sender position the bases stay null: any "~" token
     * then fails while absolute numbers still parse. Example: sender at (10, 64, -5) with tokens
     * "~2", "70", "~" gives (12.0, 70.0, -5.0).
     */
    private static SpawnCoordinates parseSpawnCoordinates(ICommandSender sender, String x, String y, String z) {
        ChunkCoordinates origin = sender.getPlayerCoordinates();
        Double baseX = origin == null ? null : Double.valueOf(origin.posX);
        Double baseY = origin == null ? null : Double.valueOf(origin.posY);
        Double baseZ = origin == null ? null : Double.valueOf(origin.posZ);

        Double parsedX = parseCoordinate(x, baseX);
        Double parsedY = parseCoordinate(y, baseY);
        Double parsedZ = parseCoordinate(z, baseZ);
        if (parsedX == null || parsedY == null || parsedZ == null) {
            return null;
        }
        return new SpawnCoordinates(parsedX, parsedY, parsedZ);
    }

    /**
     * Returns null for empty text, text that does not parse, or a relative token without a base.
     * "~" alone returns the base; "~-3.5" with base 10 gives 6.5.
     */
    private static Double parseCoordinate(String token, Double base) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        try {
            if (token.startsWith("~")) {
                if (base == null) {
                    return null;
                }
                if (token.length() == 1) {
                    return base;
                }
                // The part after the tilde is parsed on its own; "~abc" throws and the catch below
                // turns that into null.
                return base + Double.parseDouble(token.substring(1));
            }
            return Double.parseDouble(token);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Immutable holder so parseSpawnCoordinates can return all three values together, or a single
     * null on failure.
     */
    private static final class SpawnCoordinates {
        private final double x;
        private final double y;
        private final double z;

        private SpawnCoordinates(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * The target is one fake name, or "*" / "all" for every online fake. An optional third
     * argument sets the value; when it is absent the current state is flipped instead.
     */
    private void handleInvincible(ICommandSender sender, String[] args) {
        if (args.length < 2) {
            sendKey(sender, "commands.carpet.player.invincible.usage");
            return;
        }
        String target = args[1];
        // A word parseOnOff does not recognise also gives null here, which selects toggling rather
        // than an error.
        Boolean explicit = args.length >= 3 ? parseOnOff(args[2]) : null;
        // Bulk: "*" / "all" toggle (or set) every online fake
        if ("*".equals(target) || "all".equalsIgnoreCase(target)) {
            List<String> online = FakePlayerController.getOnlineFakeNames();
            if (online.isEmpty()) {
                sendKey(sender, "commands.carpet.player.list.empty");
                return;
            }
            // Counts only names for which setInvincible returns true, so the reported total can be
            // lower than the number online.
            int changed = 0;
            for (String name : online) {
                // Decided per name, so without an explicit value a mix of states is inverted
                // individually rather than all set to one value.
                boolean newValue = explicit != null ? explicit : !FakePlayerController.isInvincible(name);
                if (FakePlayerController.setInvincible(name, newValue)) {
                    changed++;
                }
            }
            sendKey(sender, "commands.carpet.player.invincible.bulk", changed);
            return;
        }

        // Unknown names reuse the kill subcommand's not_fake message.
        if (!FakePlayerController.isKnownFakeName(target)) {
            sendKey(sender, "commands.carpet.player.kill.not_fake", target);
            return;
        }

        boolean newValue = explicit != null ? explicit : !FakePlayerController.isInvincible(target);
        // The return value is not checked here, unlike the bulk path; the reply reflects the
        // requested value.
        FakePlayerController.setInvincible(target, newValue);
        sendKey(sender, newValue
                ? "commands.carpet.player.invincible.on"
                : "commands.carpet.player.invincible.off", target);
    }

    /**
     * Case-insensitive; on/true/1 give TRUE, off/false/0 give FALSE, and any other text gives
     * null.
     */
    private static Boolean parseOnOff(String value) {
        if (value == null) {
            return null;
        }
        return switch (value.toLowerCase(Locale.ROOT)) {
            case "on", "true", "1" -> Boolean.TRUE;
            case "off", "false", "0" -> Boolean.FALSE;
            default -> null;
        };
    }

    /**
     * Prints a header with the count, then one line per online fake, picking the entry key by
     * invincibility so invincible fakes are shown differently.
     */
    private void handleList(ICommandSender sender) {
        List<String> names = FakePlayerController.getOnlineFakeNames();
        if (names.isEmpty()) {
            sendKey(sender, "commands.carpet.player.list.empty");
            return;
        }
        sendKey(sender, "commands.carpet.player.list.header", names.size());
        for (String name : names) {
            String key = FakePlayerController.isInvincible(name)
                    ? "commands.carpet.player.list.entry.invincible"
                    : "commands.carpet.player.list.entry";
            sendKey(sender, key, name);
        }
    }

    @Override
    public boolean canCommandSenderUseCommand(ICommandSender sender) {
        // With no running server instance nobody may use the command.
        MinecraftServer server = MinecraftServer.getServer();
        if (server == null) {
            return false;
        }
        if (sender.canCommandSenderUseCommand(2, this.getCommandName())) {
            return true;
        }
        // Without level 2, the sender is allowed only when its name equals the server owner's name
        // ignoring case; a null or empty owner never matches.
        String owner = server.getServerOwner();
        return owner != null && !owner.isEmpty() && owner.equalsIgnoreCase(sender.getCommandSenderName());
    }

    @Override
    public List addTabCompletionOptions(ICommandSender sender, String[] args) {
        if (args.length == 1) {
            // First argument completes against subcommand names; "position" is accepted but not
            // offered.
            return complete(args[0], "spawn", "kill", "remove", "list", "invincible", "pos");
        }
        String sub = args[0].toLowerCase(Locale.ROOT);
        if (args.length == 2 && ("kill".equals(sub) || "remove".equals(sub) || "invincible".equals(sub) || "pos".equals(sub) || "position".equals(sub))) {
            // Copied into a new list so "all" can be appended for the name-taking subcommands.
            List<String> onlineFakes = new ArrayList<>(FakePlayerController.getOnlineFakeNames());
            onlineFakes.add("all");
            return complete(args[1], onlineFakes.toArray(new String[0]));
        }
        if (args.length == 3 && "invincible".equals(sub)) {
            return complete(args[2], "on", "off");
        }
        // For the x, y and z positions of spawn only "~" is suggested, matched against the token
        // being typed.
        if ((args.length == 3 || args.length == 4 || args.length == 5) && "spawn".equals(sub)) {
            return complete(args[args.length - 1], "~");
        }
        return Collections.emptyList();
    }

    @Override
    public boolean isUsernameIndex(String[] args, int index) {
        return false;
    }

    @Override
    public int compareTo(@NotNull Object obj) {
        // Orders commands by name; comparing with an object that is not an ICommand throws
        // ClassCastException.
        return this.getCommandName().compareTo(((ICommand) obj).getCommandName());
    }

    /**
     * Case-insensitive prefix filter that keeps each option's own spelling; a null token returns
     * every option. Example: "IN" matches "invincible".
     */
    private static List complete(String token, String... options) {
        if (token == null) {
            return Arrays.asList(options);
        }
        String lower = token.toLowerCase(Locale.ROOT);
        List matches = new ArrayList();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(lower)) {
                matches.add(option);
            }
        }
        return matches;
    }

    /**
     * Every reply is a translation key with substitutions, so the displayed text comes from the
     * language files.
     */
    private static void sendKey(ICommandSender sender, String translationKey, Object... args) {
        sender.sendChatToPlayer(ChatMessageComponent.createFromTranslationWithSubstitutions(translationKey, args));
    }
}

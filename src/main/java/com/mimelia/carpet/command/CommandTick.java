/*
 * Implements the "tick" server command, a front end to TickController for freezing the game tick,
 * stepping while frozen, setting the target tick rate, setting the client timer speed, warping
 * ahead a number of ticks and starting a tick health report. processCommand dispatches on the
 * lowercased first argument; with no argument it prints a status line of freeze state, pending
 * steps, target TPS and remaining warp ticks. After a rate change or a warp start or stop,
 * syncClientRateToServer is called when client-rate auto-sync is on; rate and explicit clientrate
 * changes otherwise call pushClientTimerSpeed. Access needs permission level 2 or a sender named
 * like the server owner.
 */
package com.mimelia.carpet.command;

import com.mimelia.carpet.util.TickController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatMessageComponent;
import net.minecraft.ICommand;
import net.minecraft.ICommandSender;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;

public class CommandTick implements ICommand {

    @Override
    public String getCommandName() {
        return "tick";
    }

    @Override
    public String getCommandUsage(ICommandSender sender) {
        return "commands.carpet.tick.usage";
    }

    @Override
    public List getCommandAliases() {
        return Collections.emptyList();
    }

    @Override
    public void processCommand(ICommandSender sender, String[] args) {
        if (args.length == 0) {
            sendStatus(sender);
            return;
        }

        // Lowercased with Locale.ROOT so matching ignores case and the default locale.
        String sub = args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "freeze": {
                handleFreeze(sender, args);
                break;
            }
            case "step": {
                handleStep(sender, args);
                break;
            }
            case "rate": {
                handleRate(sender, args);
                break;
            }
            case "clientrate": {
                handleClientRate(sender, args);
                break;
            }
            case "warp": {
                handleWarp(sender, args);
                break;
            }
            case "health": {
                handleHealth(sender, args);
                break;
            }
            default:
                sendKey(sender, this.getCommandUsage(sender));
        }
    }

    /**
     * With no mode the freeze state is flipped and the reply reads the state back after setting
     * it; "status" only reports, and unknown modes print freeze usage.
     */
    private void handleFreeze(ICommandSender sender, String[] args) {
        if (args.length == 1) {
            TickController.setFrozen(!TickController.isFrozen());
            sendKey(sender, TickController.isFrozen()
                    ? "commands.carpet.tick.freeze.enabled"
                    : "commands.carpet.tick.freeze.disabled");
            return;
        }

        String mode = args[1].toLowerCase(Locale.ROOT);
        switch (mode) {
            case "on": {
                TickController.setFrozen(true);
                sendKey(sender, "commands.carpet.tick.freeze.enabled");
                break;
            }
            case "off": {
                TickController.setFrozen(false);
                sendKey(sender, "commands.carpet.tick.freeze.disabled");
                break;
            }
            case "status": {
                sendStatus(sender);
                break;
            }
            default:
                sendKey(sender, "commands.carpet.tick.freeze.usage");
        }
    }

    /**
     * Stepping is refused unless the game is frozen. The default is one tick; a given count must
     * be a positive integer, and the reply shows both the ticks just queued and the controller's
     * pending total after queuing.
     */
    private void handleStep(ICommandSender sender, String[] args) {
        if (!TickController.isFrozen()) {
            sendKey(sender, "commands.carpet.tick.step.only_frozen");
            return;
        }

        int ticks = 1;
        if (args.length >= 2) {
            Integer parsed = parseInt(args[1], 1);
            // parseInt already returns null below its minimum of 1, so this branch rejects
            // non-numbers, zero and negatives alike.
            if (parsed == null || parsed <= 0) {
                sendKey(sender, "commands.carpet.tick.step.usage");
                return;
            }
            ticks = parsed;
        }

        TickController.queueSteps(ticks);
        sendKey(sender, "commands.carpet.tick.step.queued", ticks, TickController.getPendingStepTicks());
    }

    /**
     * No value reports the current target TPS. A given value must parse as a double above zero,
     * and the reply uses the value setTargetTps returned rather than the typed one.
     */
    private void handleRate(ICommandSender sender, String[] args) {
        if (args.length == 1) {
            sendKey(sender, "commands.carpet.tick.rate.current", TickController.getTargetTps());
            return;
        }

        Double parsed = parseDouble(args[1]);
        if (parsed == null || parsed <= 0) {
            sendKey(sender, "commands.carpet.tick.rate.usage");
            return;
        }

        double applied = TickController.setTargetTps(parsed);
        sendKey(sender, "commands.carpet.tick.rate.set", applied);
        // After a rate change the client speed is either re-derived from the server rate
        // (auto-sync on) or the stored explicit speed is sent again (auto-sync off).
        if (TickController.isClientRateAutoSync()) {
            TickController.syncClientRateToServer();
        } else {
            TickController.pushClientTimerSpeed();
        }
    }

    /**
     * Handles "clientrate", "clientrate status", "clientrate sync [on|off|status]" and "clientrate
     * <speed>"; the status check ignores case before any lowercasing.
     */
    private void handleClientRate(ICommandSender sender, String[] args) {
        if (args.length == 1 || "status".equalsIgnoreCase(args[1])) {
            sendClientRateStatus(sender);
            return;
        }

        String mode = args[1].toLowerCase(Locale.ROOT);
        if ("sync".equals(mode)) {
            // Bare "sync" toggles auto-sync: enabling derives the speed from the server rate and
            // reports it, disabling sends the stored speed again.
            if (args.length == 2) {
                boolean enable = !TickController.isClientRateAutoSync();
                TickController.setClientRateAutoSync(enable);
                if (enable) {
                    TickController.syncClientRateToServer();
                    sendKey(sender, "commands.carpet.tick.clientrate.sync.enabled",
                            TickController.getClientTimerSpeed());
                } else {
                    TickController.pushClientTimerSpeed();
                    sendKey(sender, "commands.carpet.tick.clientrate.sync.disabled");
                }
                return;
            }
            String syncMode = args[2].toLowerCase(Locale.ROOT);
            switch (syncMode) {
                case "on": {
                    TickController.setClientRateAutoSync(true);
                    TickController.syncClientRateToServer();
                    sendKey(sender, "commands.carpet.tick.clientrate.sync.enabled",
                            TickController.getClientTimerSpeed());
                    break;
                }
                case "off": {
                    TickController.setClientRateAutoSync(false);
                    TickController.pushClientTimerSpeed();
                    sendKey(sender, "commands.carpet.tick.clientrate.sync.disabled");
                    break;
                }
                case "status": {
                    sendClientRateStatus(sender);
                    break;
                }
                default:
                    sendKey(sender, "commands.carpet.tick.clientrate.usage");
            }
            return;
        }

        // Any other second argument is taken as a numeric speed, which must be above zero.
        Double parsed = parseDouble(args[1]);
        if (parsed == null || parsed <= 0) {
            sendKey(sender, "commands.carpet.tick.clientrate.usage");
            return;
        }
        // Setting an explicit speed turns auto-sync off first, so a later rate change in
        // handleRate pushes this speed instead of overwriting it.
        TickController.setClientRateAutoSync(false);
        // Narrowed to float for the controller; the reply shows the value it returned.
        float applied = TickController.setClientTimerSpeed(parsed.floatValue());
        TickController.pushClientTimerSpeed();
        sendKey(sender, "commands.carpet.tick.clientrate.set", applied);
    }

    private void sendClientRateStatus(ICommandSender sender) {
        sendKey(sender, "commands.carpet.tick.clientrate.status",
                TickController.getClientTimerSpeed(),
                TickController.isClientRateAutoSync() ? "on" : "off");
    }

    /**
     * No argument reports the remaining warp ticks. A count of 0 stops any active warp, and
     * negatives or non-numbers print usage.
     */
    private void handleWarp(ICommandSender sender, String[] args) {
        if (args.length == 1) {
            sendKey(sender, "commands.carpet.tick.warp.remaining",
                    TickController.getWarpRemainingTicks());
            return;
        }

        Integer parsed = parseInt(args[1], 0);
        if (parsed == null || parsed < 0) {
            sendKey(sender, "commands.carpet.tick.warp.usage");
            return;
        }

        int ticks = parsed.intValue();
        if (ticks == 0) {
            // Read before stopWarp so the reply can say whether a warp was actually running.
            boolean wasActive = TickController.isWarpActive();
            TickController.stopWarp();
            sendKey(sender, wasActive
                    ? "commands.carpet.tick.warp.stopped"
                    : "commands.carpet.tick.warp.not_active");
            // The client rate is re-synced only when a warp really ended and auto-sync is on.
            if (wasActive && TickController.isClientRateAutoSync()) {
                TickController.syncClientRateToServer();
            }
            return;
        }

        // Everything after the tick count is joined with single spaces into the callback passed to
        // startWarp; "warp 1000 say done" gives "say done", and with no extra words it is null.
        String callback = args.length > 2 ? join(args, 2) : null;
        TickController.startWarp(ticks, sender, callback);
        if (callback != null && !callback.isEmpty()) {
            sendKey(sender, "commands.carpet.tick.warp.started_callback", ticks, callback);
        } else {
            sendKey(sender, "commands.carpet.tick.warp.started", ticks);
        }
        // After starting, the auto-synced client speed is re-derived; with auto-sync off nothing
        // is sent.
        if (TickController.isClientRateAutoSync()) {
            TickController.syncClientRateToServer();
        }
    }

    /**
     * Same flow as the tickhealth command: default 100 ticks, a positive count when given, and a
     * refusal listing the ticks left when startHealthReport returns false because a report is
     * already running.
     */
    private void handleHealth(ICommandSender sender, String[] args) {
        int ticks = 100;
        if (args.length >= 2) {
            Integer parsed = parseInt(args[1], 1);
            if (parsed == null || parsed <= 0) {
                sendKey(sender, "commands.carpet.tick.health.usage");
                return;
            }
            ticks = parsed;
        }

        if (!TickController.startHealthReport(sender, ticks)) {
            sendKey(sender, "commands.carpet.tickhealth.already_running",
                    TickController.getHealthRemainingTicks());
            return;
        }
        sendKey(sender, "commands.carpet.tickhealth.started", ticks);
    }

    private void sendStatus(ICommandSender sender) {
        sendKey(sender, "commands.carpet.tick.status",
                TickController.isFrozen() ? "on" : "off",
                TickController.getPendingStepTicks(),
                TickController.getTargetTps(),
                TickController.getWarpRemainingTicks());
    }

    /**
     * Parses a base-10 int, returning null when it is below min or not a number, including values
     * beyond int range, which throw NumberFormatException. Example: parseInt("0", 1) gives null.
     */
    private static Integer parseInt(String input, int min) {
        try {
            int value = Integer.parseInt(input);
            return value < min ? null : value;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Returns null for text Double.parseDouble rejects; callers check the sign themselves.
     */
    private static Double parseDouble(String input) {
        try {
            return Double.parseDouble(input);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Joins args from startInclusive onward with one space between them; callers use it only when
     * at least one such argument exists.
     */
    private static String join(String[] args, int startInclusive) {
        StringBuilder builder = new StringBuilder();
        for (int i = startInclusive; i < args.length; i++) {
            if (i > startInclusive) builder.append(' ');
            builder.append(args[i]);
        }
        return builder.toString();
    }

    private static void sendKey(ICommandSender sender, String translationKey, Object... args) {
        sender.sendChatToPlayer(ChatMessageComponent.createFromTranslationWithSubstitutions(translationKey, args));
    }

    @Override
    public boolean canCommandSenderUseCommand(ICommandSender sender) {
        // No running server means nobody may use the command; otherwise level 2 suffices, or a
        // case-insensitive match with a non-empty server owner name.
        MinecraftServer server = MinecraftServer.getServer();
        if (server == null) return false;
        if (sender.canCommandSenderUseCommand(2, getCommandName())) return true;
        String owner = server.getServerOwner();
        return owner != null && !owner.isEmpty() && owner.equalsIgnoreCase(sender.getCommandSenderName());
    }

    @Override
    public List addTabCompletionOptions(ICommandSender sender, String[] args) {
        // Completes subcommands, freeze modes, clientrate modes and sync modes; numeric arguments
        // get no suggestions.
        if (args.length == 1) {
            return complete(args[0], "freeze", "step", "rate", "clientrate", "warp", "health");
        }
        if (args.length == 2 && "freeze".equalsIgnoreCase(args[0])) {
            return complete(args[1], "on", "off", "status");
        }
        if (args.length == 2 && "clientrate".equalsIgnoreCase(args[0])) {
            return complete(args[1], "status", "sync");
        }
        if (args.length == 3 && "clientrate".equalsIgnoreCase(args[0])
                && "sync".equalsIgnoreCase(args[1])) {
            return complete(args[2], "on", "off", "status");
        }
        return Collections.emptyList();
    }

    /**
     * Lowercases only the typed token; the options passed in are already lowercase, so "FR" still
     * matches "freeze". A null token returns every option.
     */
    private static List complete(String token, String... options) {
        if (token == null) return Arrays.asList(options);
        String lower = token.toLowerCase(Locale.ROOT);
        List matches = new ArrayList();
        for (String option : options) {
            if (option.startsWith(lower)) matches.add(option);
        }
        return matches;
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
}

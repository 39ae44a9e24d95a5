/*
 * Implements "tickhealth" (alias "th"), which starts a tick health report through TickController
 * for a number of ticks, 100 by default. It parses one optional positive count, refuses with the
 * remaining ticks when a report is already running, and otherwise confirms the start. It behaves
 * like "tick health" with the arguments shifted by one, and access needs permission level 2 or a
 * sender named like the server owner.
 */
package com.mimelia.carpet.command;

import com.mimelia.carpet.util.TickController;

import java.util.Collections;
import java.util.List;

import net.minecraft.ChatMessageComponent;
import net.minecraft.ICommand;
import net.minecraft.ICommandSender;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;

public class CommandTickHealth implements ICommand {

    @Override
    public String getCommandName() {
        return "tickhealth";
    }

    @Override
    public String getCommandUsage(ICommandSender sender) {
        return "commands.carpet.tickhealth.usage";
    }

    @Override
    public List getCommandAliases() {
        return Collections.singletonList("th");
    }

    @Override
    public void processCommand(ICommandSender sender, String[] args) {
        int ticks = 100;
        // Only the first argument is read; extras are ignored. Example: "th 40" runs for 40 ticks,
        // while "th 0" or "th x" prints usage.
        if (args.length >= 1) {
            Integer parsed = parseInt(args[0], 1);
            if (parsed == null || parsed <= 0) {
                sendKey(sender, this.getCommandUsage(sender));
                return;
            }
            ticks = parsed;
        }

        // False means a report is already in progress; it is not restarted and the reply shows how
        // many ticks it has left.
        if (!TickController.startHealthReport(sender, ticks)) {
            sendKey(sender, "commands.carpet.tickhealth.already_running",
                    TickController.getHealthRemainingTicks());
            return;
        }
        sendKey(sender, "commands.carpet.tickhealth.started", ticks);
    }

    /**
     * Returns null for non-numbers, values outside int range and values below min.
     */
    private static Integer parseInt(String input, int min) {
        try {
            int value = Integer.parseInt(input);
            return value < min ? null : value;
        } catch (NumberFormatException ignored) {
            return null;
        }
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
        // The count argument gets no suggestions.
        return Collections.emptyList();
    }

    @Override
    public boolean isUsernameIndex(String[] args, int index) {
        return false;
    }

    @Override
    public int compareTo(@NotNull Object obj) {
        return this.getCommandName().compareTo(((ICommand) obj).getCommandName());
    }
}

// Stand-in for the game's command manager: finds a command by name or alias and runs it.
package net.minecraft;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServerCommandManager {
    private final Map<String, ICommand> commands = new ConcurrentHashMap<>();

    public void registerCommand(ICommand command) {
        commands.put(command.getCommandName(), command);
        for (Object alias : command.getCommandAliases()) {
            commands.put((String) alias, command);
        }
    }

    /**
     * Runs a line such as "/tick rate 40" as the sender; 1 when the command ran. When logged is
     * true the line is also written to the server log.
     */
    public int executeCommand(ICommandSender sender, String line, boolean logged) {
        String[] words = (line.startsWith("/") ? line.substring(1) : line).trim().split(" ");
        ICommand command = commands.get(words[0]);
        if (command == null) {
            sender.sendChatToPlayer(ChatMessageComponent.createFromTranslationWithSubstitutions("commands.generic.notFound"));
            return 0;
        }
        if (!command.canCommandSenderUseCommand(sender)) {
            sender.sendChatToPlayer(ChatMessageComponent.createFromTranslationWithSubstitutions("commands.generic.permission"));
            return 0;
        }
        if (logged) {
            System.out.println("[Server] " + sender.getCommandSenderName() + " issued /" + String.join(" ", words));
        }
        try {
            command.processCommand(sender, Arrays.copyOfRange(words, 1, words.length));
            return 1;
        } catch (RuntimeException e) {
            sender.sendChatToPlayer(ChatMessageComponent.createFromTranslationWithSubstitutions("commands.generic.exception"));
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Tab completion of a typed line such as "/tick fr": the command completes its last word.
     */
    public List getPossibleCommands(ICommandSender sender, String line) {
        String[] words = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        ICommand command = commands.get(words[0]);
        // With one word this stub offers nothing, where the game's handler offers the command
        // names that begin with it.
        if (words.length < 2 || command == null || !command.canCommandSenderUseCommand(sender)) {
            return Collections.emptyList();
        }
        return command.addTabCompletionOptions(sender, Arrays.copyOfRange(words, 1, words.length));
    }
}

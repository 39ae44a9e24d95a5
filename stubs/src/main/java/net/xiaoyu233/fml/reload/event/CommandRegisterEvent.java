// Stand-in for FishModLoader's command registration event, posted when a server starts.
package net.xiaoyu233.fml.reload.event;

import net.minecraft.ICommand;
import net.minecraft.ServerCommandManager;

public class CommandRegisterEvent {
    private final ServerCommandManager commandManager;

    public CommandRegisterEvent(ServerCommandManager commandManager) {
        this.commandManager = commandManager;
    }

    public void register(ICommand command) {
        commandManager.registerCommand(command);
    }
}

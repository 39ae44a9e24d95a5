/*
 * Adds the player, tick and tickhealth commands whenever the event bus fires a command
 * registration event; the mod initializer subscribes an instance of this class.
 */
package com.mimelia.carpet;

import com.google.common.eventbus.Subscribe;
import com.mimelia.carpet.command.CommandPlayer;
import com.mimelia.carpet.command.CommandTick;
import com.mimelia.carpet.command.CommandTickHealth;

import net.xiaoyu233.fml.reload.event.CommandRegisterEvent;

public class FMLEvents {
    @Subscribe
    public static void register(CommandRegisterEvent event) {
        event.register(new CommandPlayer());
        event.register(new CommandTick());
        event.register(new CommandTickHealth());
    }
}

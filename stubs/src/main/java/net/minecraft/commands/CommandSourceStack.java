// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Who runs a command; feedback goes to the player's shown messages. */
public class CommandSourceStack {
    private final Entity entity;

    /** Host side: the source of a command typed by this entity. */
    public CommandSourceStack(Entity entity) {
        this.entity = entity;
    }

    /** getEntity */
    public Entity m_81373_() {
        return entity;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        if (entity instanceof Player player) {
            player.show("command error", message);
        }
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // broadcastToOps is ignored; Minecraft also tells other operators when it is true.
        if (entity instanceof Player player) {
            player.show("command", message.get());
        }
    }
}

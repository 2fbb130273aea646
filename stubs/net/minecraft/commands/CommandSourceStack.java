// Stand-in for Minecraft, which cannot be had here: who runs a command: a player or the server console.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final LevelBasedPermissionSet permissions;
    private final EntityAnchorArgument.Anchor anchor;

    /** {@code player} is null for the server console. */
    public CommandSourceStack(ServerPlayer player, LevelBasedPermissionSet permissions) {
        this(player, permissions, EntityAnchorArgument.Anchor.FEET);
    }

    private CommandSourceStack(ServerPlayer player, LevelBasedPermissionSet permissions, EntityAnchorArgument.Anchor anchor) {
        this.player = player;
        this.permissions = permissions;
        this.anchor = anchor;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("only a player can run this command");
        return player;
    }

    /** The player, or null for the console. */
    public ServerPlayer getPlayer() { return player; }

    public LevelBasedPermissionSet permissions() { return permissions; }
    public EntityAnchorArgument.Anchor getAnchor() { return anchor; }

    public CommandSourceStack withPermission(LevelBasedPermissionSet p) { return new CommandSourceStack(player, p, anchor); }

    public CommandSourceStack withAnchor(EntityAnchorArgument.Anchor a) { return new CommandSourceStack(player, permissions, a); }

    /** Tells the source that the command worked; {@code broadcast} also tells other operators. */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        if (player != null) player.sendSystemMessage(message.get());
        else System.out.println("[console] " + message.get().getString());
    }
}

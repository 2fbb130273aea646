/*
 * Carries out platform-neutral effects for one server player. The list overload walks the effects
 * in order and hands each one to the single-effect overload. That overload handles messages,
 * waking up and food drain directly, and turns pranks and every other kind into command strings.
 * runAll sends those strings through the server's dispatcher from a gamemaster-level source built
 * from the player, and it logs and skips any command that throws so the rest still run.
 */
package com.raldavo.neoforge;

import com.raldavo.core.event.Effect;
import com.raldavo.core.event.EffectCommands;
import com.raldavo.core.event.Pranks;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;

/**
 * 把平台无关的 {@link Effect} 在 NeoForge 上执行：发消息 / 跑恶作剧命令 / 唤醒 / 扣饱食度，
 * 其余效果的命令由 {@link EffectCommands} 提供。
 */
public final class EffectRunner {
    private EffectRunner() {}

    /** 依次执行全部效果。 */
    public static void apply(ServerPlayer player, List<Effect> effects, Pranks pranks) {
        // A null player or an absent or empty list makes the call a no-op.
        if (player == null || effects == null || effects.isEmpty())
            return;
        for (Effect eff : effects) {
            apply(player, eff, pranks);
        }
    }

    /** 执行一个效果。 */
    public static void apply(ServerPlayer player, Effect eff, Pranks pranks) {
        if (player == null || eff == null)
            return;
        switch (eff.kind) {
            case MESSAGE -> player.sendSystemMessage(Component.literal(eff.id));
            // Without a Pranks source, a prank effect does nothing.
            case PRANK -> {
                // id2=eyes → 在玩家眼睛位置发令。
                if (pranks != null)
                    runAll(player, pranks.commandsFor(eff), "eyes".equals(eff.id2));
            }
            case WAKE_UP -> {
                if (player.isSleeping())
                    player.stopSleeping();
            }
            // Subtracts at least 1 and never goes below 0: food 20 with i1=0 gives 19, and food 3
            // with i1=5 gives 0.
            case DRAIN_FOOD -> player.getFoodData().setFoodLevel(
                    Math.max(0, player.getFoodData().getFoodLevel() - Math.max(1, eff.i1)));
            // Every kind not listed above gets its commands from EffectCommands, and id2 "eyes"
            // anchors them at the player's eyes just as it does for pranks.
            default -> runAll(player, EffectCommands.commands(eff), "eyes".equals(eff.id2));
        }
    }

    /** 以 GAMEMASTER 权限逐条派发指令；{@code atEyes} 时锚点置玩家眼睛。 */
    private static void runAll(ServerPlayer player, List<String> commands, boolean atEyes) {
        if (commands == null || commands.isEmpty())
            return;
        MinecraftServer server = player.level().getServer();
        // When there is no server, no commands are run.
        if (server == null)
            return;
        Commands dispatcher = server.getCommands();
        // The source keeps the player as the actor and position but raises the permission level,
        // so commands the player could not type still run.
        CommandSourceStack src = player.createCommandSourceStack().withPermission(LevelBasedPermissionSet.GAMEMASTER);
        if (atEyes)
            src = src.withAnchor(EntityAnchorArgument.Anchor.EYES);
        // Null or empty entries are skipped, and a command that fails is logged with its text
        // without stopping the ones after it.
        for (String command : commands) {
            if (command == null || command.isEmpty())
                continue;
            try {
                dispatcher.performPrefixedCommand(src, command);
            } catch (RuntimeException ex) {
                MetMod.LOGGER.warn("MineEnTest 奖励/惩罚指令执行失败：{}", command, ex);
            }
        }
    }
}

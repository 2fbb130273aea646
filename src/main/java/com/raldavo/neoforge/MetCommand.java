/*
 * Registers the same Brigadier command tree under two root names, mineentest and cet, by calling
 * build once for each name. The bare root and the gui literal both open the hub for the calling
 * player. word takes three non-negative integers and passes them to MetServer.clickWord. reload is
 * offered only to sources with gamemaster permission and rereads the progress file, while save
 * writes progress now and reports whether it worked. The subcommands that need a player call
 * getPlayerOrException, so a non-player source gets a command error instead.
 */
package com.raldavo.neoforge;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * {@code /mineentest}（别名 {@code /cet}）—— GUI 入口 + 背诵进度管理。
 * <ul>
 *   <li>无参：打开主界面。</li>
 *   <li>{@code gui}：同上。</li>
 *   <li>{@code word <b> <w> <m>}：把三个参数交给 {@code MetServer.clickWord}。</li>
 *   <li>{@code reload}（需 GAMEMASTER 权限）：重新读取背诵进度文件。</li>
 *   <li>{@code save}：立即保存背诵进度。</li>
 * </ul>
 */
public final class MetCommand {
    private MetCommand() {
    }

    /**
     * Each call to build creates a separate tree, so the two roots share no nodes.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(build("mineentest"));
        dispatcher.register(build("cet"));
    }

    /** 构造指定根名的完整命令树（两个根名逻辑一致）。 */
    private static LiteralArgumentBuilder<CommandSourceStack> build(String rootAlias) {
        // Returning 1 from executes reports a single success to Brigadier.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal(rootAlias)
                .executes(ctx -> {
                    openGui(ctx.getSource());
                    return 1;
                });

        // gui —— 显式 GUI 入口（同无参）
        root.then(Commands.literal("gui").executes(ctx -> {
            openGui(ctx.getSource());
            return 1;
        }));

        // word <b> <w> <m> —— 交给 MetServer.clickWord 处理
        root.then(Commands.literal("word")
                .then(Commands.argument("b", IntegerArgumentType.integer(0))
                        .then(Commands.argument("w", IntegerArgumentType.integer(0))
                                .then(Commands.argument("m", IntegerArgumentType.integer(0))
                                        .executes(ctx -> {
                                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                                            MetServer.clickWord(p, IntegerArgumentType.getInteger(ctx, "b"),
                                                    IntegerArgumentType.getInteger(ctx, "w"),
                                                    IntegerArgumentType.getInteger(ctx, "m"));
                                            return 1;
                                        })))));

        // reload —— 重新读取背诵进度文件
        root.then(Commands.literal("reload")
                .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .executes(ctx -> {
                    MetServer.reloadProgress();
                    // The true flag lets this feedback also be relayed to operators, whereas save
                    // passes false.
                    ctx.getSource().sendSuccess(() -> Component.literal("§a已重新读取背诵进度文件。"), true);
                    return 1;
                }));

        // save —— 立即保存背诵进度
        root.then(Commands.literal("save").executes(ctx -> {
            // The reply text and colour depend on what saveNow returns, but the command returns 1
            // either way.
            boolean ok = MetServer.saveNow();
            ctx.getSource().sendSuccess(() -> Component.literal(ok ? "§a背诵进度已保存。" : "§c保存失败，请查看日志。"), false);
            return 1;
        }));

        return root;
    }

    /** 无参 / {@code gui} 入口：为玩家打开主界面。 */
    private static void openGui(CommandSourceStack source) throws CommandSyntaxException {
        // Throws CommandSyntaxException when the source is not a player, and Brigadier reports
        // that error back to the sender.
        ServerPlayer player = source.getPlayerOrException();
        MetServer.openHub(player);
    }
}

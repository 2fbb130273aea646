/*
 * Connects the platform-neutral session core to one Minecraft server. `session()` returns a
 * player's existing `PlayerSession` or creates one bound to a `NeoHost`. The public helpers
 * (widget actions, hub, join message, word links, progress reload/save, event settings) all go
 * through it or through `MetMod.sessions()`. When no manager exists, they do nothing, return
 * false, or return a default. `NeoHost` carries out the core's `Host` callbacks for one player:
 * payloads, chat components, action-bar packets, server tick freezing and effect execution.
 */
package com.raldavo.neoforge;

import com.raldavo.core.event.Effect;
import com.raldavo.core.event.EventSettings;
import com.raldavo.core.progress.PlayerProgress;
import com.raldavo.core.session.Host;
import com.raldavo.core.session.PlayerSession;
import com.raldavo.core.session.SessionManager;
import com.raldavo.core.ui.ScreenModel;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Thin server-side helpers: fetch/create the per-player session for a
 * ServerPlayer, handle serverbound widget actions, open the hub, notify login.
 * Wires the platform-neutral core to Minecraft networking and chat.
 */
public final class MetServer {

    private MetServer() {}

    /**
     * Returns null when no server manager exists; otherwise `peek` reuses a live session and only
     * a miss creates one, keyed by UUID, with the scoreboard name and a fresh `NeoHost`.
     */
    public static PlayerSession session(ServerPlayer player) {
        SessionManager mgr = MetMod.sessions();
        if (mgr == null) return null;
        PlayerSession s = mgr.peek(player.getUUID());
        if (s == null) s = mgr.session(player.getUUID(), player.getScoreboardName(), new NeoHost(player));
        return s;
    }

    /** Serverbound click on screen widget {@code widgetId}. */
    public static void onAction(ServerPlayer player, String widgetId) {
        var s = session(player);
        if (s == null) return;
        // The widget id is passed through as received; interpreting it is left to the session.
        s.handle(widgetId);
    }

    /** Open the main menu. */
    public static void openHub(ServerPlayer player) {
        var s = session(player);
        if (s != null) s.open("hub");
    }

    /** Chat hint on join. */
    public static void welcome(ServerPlayer player) {
        var s = session(player);
        if (s == null) return;
        PlayerProgress prog = s.progress();
        // The null check re-reads the static manager and falls back to the literal "none" label.
        String book = MetMod.sessions() == null ? "（无）" : MetMod.sessions().bookName(prog.selectedBook);
        player.sendSystemMessage(Component.literal("§b[MineEnTest] §f在游戏内背单词 §7| 按 §fG §7或输入 §f/mineentest §7打开"));
        player.sendSystemMessage(Component.literal(
                "§7词书 §f" + book + " §7| 正确率 §f" + prog.accuracyPercent()
                        + "% §7| 错题 §f" + prog.errorCount() + " §7| 我的词书 §f" + prog.myWordCount()));
        // 多人或对局域网开放时事件自动触发已停用。
        if (new NeoHost(player).isMultiplayer()) {
            player.sendSystemMessage(Component.literal(
                    "§e[MineEnTest] 当前世界是多人/已对局域网开放，事件自动触发已停用（手动背单词不受影响）。"));
        }
    }

    /** 点击背词结果：选中该单词并打开操作页。 */
    public static void clickWord(ServerPlayer player, int bID, int wID, int mID) {
        // Reached from the clickable chat link built in `chatWord`, which embeds the three ids in
        // a command.
        var s = session(player);
        if (s == null) return;
        s.stageWord(bID, wID, mID);
        s.open("word_actions");
    }

    /** 在外部修改进度文件后重新载入（运行时生效）。 */
    public static void reloadProgress() {
        var mgr = MetMod.sessions();
        if (mgr != null) mgr.reloadStore();
    }

    /** 当前生效的事件配置（始终返回非空）。 */
    public static EventSettings eventSettings() {
        var mgr = MetMod.sessions();
        return mgr == null ? FALLBACK_EVENTS : mgr.eventSettings();
    }

    /**
     * Default-constructed settings returned while no server is running, which keeps
     * `eventSettings()` non-null.
     */
    private static final EventSettings FALLBACK_EVENTS = new EventSettings();

    /** 立即把内存中的进度写回磁盘。 */
    public static boolean saveNow() {
        var mgr = MetMod.sessions();
        // Short-circuits to false without a manager; otherwise returns the store's own save
        // result.
        return mgr != null && mgr.store().save();
    }

    /** 是否视为多人/对外开放。 */
    public static boolean isMultiplayer(ServerPlayer player) {
        return new NeoHost(player).isMultiplayer();
    }

    // ---------- Host bound to one player ----------

    @SuppressWarnings("ClassCanBeRecord")
    private static final class NeoHost implements Host {
        private final ServerPlayer player;
        NeoHost(ServerPlayer player) { this.player = player; }

        @Override public void openScreen(ScreenModel model) {
            MetNetwork.sendScreen(player, model.toJson());
        }
        @Override public void closeScreen() {
            MetNetwork.sendClose(player);
        }
        @Override public void chat(String text) {
            player.sendSystemMessage(Component.literal(text));
        }
        @Override public void applyEffects(List<Effect> effects) {
            EffectRunner.apply(player, effects, MetMod.pranks());
        }
        @Override public void freezeWorld(boolean frozen) {
            // Freezing sets the server-wide tick rate, so on a shared server it affects everyone.
            // Without a server, only the position anchor below is applied or cleared.
            MinecraftServer server = player.level().getServer();
            if (server != null) server.tickRateManager().setFrozen(frozen);
            // 冻结时锚定本人的位置，解冻时解除。
            if (frozen) MetEvents.anchorFreeze(player);
            else MetEvents.clearFreeze(player);
        }
        @Override public boolean isMultiplayer() {
            MinecraftServer server = player.level().getServer();
            // A missing server counts as multiplayer. For example, a singleplayer world opened to
            // LAN has `isSingleplayer()` true but `isPublished()` true, so it yields true.
            return server == null || !server.isSingleplayer() || server.isPublished();
        }
        @Override public void chatWord(String text, String clickHint, boolean correct, int bID, int wID, int mID) {
            var color = correct ? ChatFormatting.GREEN : ChatFormatting.RED;
            // Only the first occurrence of `clickHint` becomes a link. For example, text "1.
            // apple" with hint "apple" gives before "1. ", the link "apple", and empty after. If
            // the hint is null, empty or absent, the whole line is sent plainly colored.
            if (clickHint != null && !clickHint.isEmpty() && text.indexOf(clickHint) >= 0) {
                int at = text.indexOf(clickHint);
                String before = text.substring(0, at);
                String after = text.substring(at + clickHint.length());
                Style base = Style.EMPTY.withColor(color);
                Style link = Style.EMPTY.withColor(color).withUnderlined(true)
                        .withHoverEvent(new HoverEvent.ShowText(Component.literal("点击打开操作页面")))
                        .withClickEvent(new ClickEvent.RunCommand(
                                "/mineentest word " + bID + " " + wID + " " + mID));
                MutableComponent line = Component.empty();
                // Empty pieces are skipped, so the component holds only segments with text.
                if (!before.isEmpty()) line.append(Component.literal(before).withStyle(base));
                line.append(Component.literal(clickHint).withStyle(link));
                if (!after.isEmpty()) line.append(Component.literal(after).withStyle(base));
                player.sendSystemMessage(line);
            } else {
                player.sendSystemMessage(Component.literal(text).withStyle(Style.EMPTY.withColor(color)));
            }
        }
        @Override public void actionBar(String text) {
            player.connection.send(new ClientboundSetActionBarTextPacket(Component.literal(text)));
        }
        @Override public void askForImportPath() {
            // The open dialog gets an empty hint; only export suggests a file name.
            MetNetwork.sendDialog(player, "open", "");
        }
        @Override public void askForExportPath(String suggestedFileName) {
            MetNetwork.sendDialog(player, "save", suggestedFileName);
        }
        /**
         * Wall-clock milliseconds, so core timing follows the system clock rather than game ticks.
         */
        @Override public long now() { return System.currentTimeMillis(); }

        @Override public String toString() {
            return "NeoHost(" + player.getUUID() + ")";
        }
    }
}

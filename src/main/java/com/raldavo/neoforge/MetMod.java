/*
 * Bootstraps the mod and owns the server-lifetime state. The constructor registers payload
 * channels, the common config and every game-event listener, and starts client code only when a
 * client distribution is detected. On server start it reads word books and the prank script from
 * the classpath and builds the shared `SessionManager` over a progress folder in the game
 * directory. Each server tick advances waiting sessions, logout evicts a player's session, and
 * server stop flushes progress and discards the manager. Other classes reach this state through
 * the static accessors, where `sessions()` is null before start and after stop.
 */
package com.raldavo.neoforge;

import com.raldavo.core.event.Pranks;
import com.raldavo.core.model.BookLoader;
import com.raldavo.core.progress.ProgressStore;
import com.raldavo.core.session.BookRegistry;
import com.raldavo.core.session.PlayerSession;
import com.raldavo.core.session.SessionManager;
import com.raldavo.neoforge.client.MetClient;

import java.io.File;
import java.util.Random;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(MetMod.MODID)
public final class MetMod {

    /**
     * Also serves as the progress folder name under the game directory and as the namespace of
     * every payload identifier in `MetNetwork`.
     */
    public static final String MODID = "mineentest";
    public static final Logger LOGGER = LoggerFactory.getLogger("MineEnTest");

    /** 默认打开界面的指引键。 */
    public static final String KEY_HINT = "G";

    /**
     * Null outside a running server: assigned in `onServerStarting`, cleared in
     * `onServerStopping`, so every reader here and in `MetServer` checks for null first.
     */
    private static SessionManager sessions;

    /** Effective {@code .toml} configuration (loaded with the common spec). */
    private static final MetConfig.Store configStore = new MetConfig.Store();

    /** 恶作剧脚本（奖励与惩罚）；服务端启动时加载。 */
    private static Pranks pranks = Pranks.empty();

    /**
     * 物理端判定。用反射读取 {@link Dist}：
     *  1) 直接使用 {@code FMLEnvironment.dist}；
     *  2) 若该字段不存在：调用 {@code getDist()}；
     *  3) 若两者都找不到：回退到 {@code Class.forName("net.minecraft.client.Minecraft")}。
     */
    public static boolean isClient() {
        // A null or non-`Dist` result from the reflective lookup falls through to the
        // class-presence test below.
        Object dist = lookupDist();
        if (dist instanceof Dist d) return d == Dist.CLIENT;
        // 回退：通过客户端专属类在场与否判断（专服上不存在该类）
        try {
            // Catches any `Throwable`, not only `ClassNotFoundException`, so linkage or
            // initialisation errors while loading the class also count as "not client".
            Class.forName("net.minecraft.client.Minecraft");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Reflection keeps both API shapes usable without compiling against either; each failure is
     * swallowed and the next form is tried, ending in null.
     */
    private static Object lookupDist() {
        try {
            return FMLEnvironment.class.getField("dist").get(null);
        } catch (Throwable ignored) {
        }
        try {
            return FMLEnvironment.class.getMethod("getDist").invoke(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public MetMod(IEventBus modBus, ModContainer container) {
        // Both sides: payload channels (serverbound ActionPacket + clientbound Screen/Close/Dialog).
        modBus.addListener(MetNetwork::register);

        // Configuration: read at load time, re-read (in place) on reload.
        container.registerConfig(ModConfig.Type.COMMON, MetConfig.SPEC);
        modBus.addListener(this::onConfigLoading);
        modBus.addListener(this::onConfigReloading);

        // Shared game event bus.
        IEventBus game = NeoForge.EVENT_BUS;
        game.addListener(this::onServerStarting);
        game.addListener(this::onServerStopping);
        game.addListener(this::onPlayerLoggedIn);
        game.addListener(this::onPlayerLoggedOut);
        game.addListener(this::onServerTick);
        game.addListener(this::onRegisterCommands);
        game.addListener(MetEvents::onLivingDamage);
        game.addListener(MetEvents::onCanSleep);
        game.addListener(MetEvents::onLivingDeath);
        game.addListener(MetEvents::onEntityInteract);
        game.addListener(MetEvents::onTrade);
        game.addListener(MetEvents::onEnchant);
        game.addListener(MetEvents::onUseItemFinish);
        game.addListener(MetEvents::onBlockBreak);
        game.addListener(MetEvents::onPlayerTick);
        game.addListener(MetEvents::onServerTick);

        // 仅客户端初始化。
        if (isClient()) {
            // Guarded so client-only classes are never touched on a dedicated server.
            MetClient.init(modBus, container);
        }
    }

    /** Fires when the mod's config is loaded. */
    private void onConfigLoading(ModConfigEvent.Loading event) {
        reloadConfigStore(event);
    }

    private void onConfigReloading(ModConfigEvent.Reloading event) {
        reloadConfigStore(event);
    }

    private void reloadConfigStore(ModConfigEvent event) {
        // Compares spec identity, so config events for other specs are ignored and only this mod's
        // store is re-read.
        if (event.getConfig().getSpec() == MetConfig.SPEC) {
            configStore.reload();
        }
    }

    // ---------- lifecycle ----------

    private void onServerStarting(ServerStartingEvent event) {
        File dir = FMLPaths.GAMEDIR.get().resolve(MODID).toFile();
        BookRegistry books =
                BookRegistry.load(BookLoader.classpath(MetMod.class.getClassLoader()));
        // Book problems are only logged; loading continues with whatever `BookRegistry` accepted.
        for (String problem : books.problems()) {
            LOGGER.warn("词书加载问题：{}", problem);
        }
        LOGGER.info("MineEnTest 已加载 {} 本词书 / {} 词 / {} 释义，进度目录 {}",
                books.count(), books.totalWords(), books.totalMeanings(), dir.getAbsolutePath());
        // The same `configStore` instance is handed over, so later in-place reloads are visible to
        // this manager without rebuilding it.
        sessions = new SessionManager(books, new ProgressStore(dir), configStore, new Random());

        // 恶作剧脚本（奖励 + 惩罚）。
        pranks = Pranks.load(BookLoader.classpath(MetMod.class.getClassLoader()));
        if (pranks.isEmpty()) {
            LOGGER.warn("MineEnTest 未能读取恶作剧脚本 {}，恶作剧奖励与惩罚将被跳过",
                    Pranks.RESOURCE_PATH);
        } else {
            LOGGER.info("MineEnTest 已加载恶作剧脚本：奖励 {} 个 / 惩罚 {} 个",
                    pranks.count("award"),
                    pranks.count("punish"));
        }
    }

    private void onServerStopping(ServerStoppingEvent event) {
        if (sessions != null) {
            // Flushing must happen before the field is nulled, because afterwards no code path can
            // reach the manager to persist progress.
            sessions.flush();     // persist progress to disk on shutdown
            sessions = null;
        }
        // Runs even when no manager existed, so per-player event state never survives into the
        // next server run.
        MetEvents.reset();        // clear per-player event state
    }

    // ---------- player lifecycle ----------

    private void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MetServer.welcome(player);
        }
    }

    private void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Evicts by UUID; if the server is not running, the logout is ignored.
        if (sessions != null) sessions.drop(event.getEntity().getUUID()); // evict the session
    }

    // ---------- tick ----------

    private void onServerTick(ServerTickEvent.Post event) {
        // Ticks can arrive outside the start/stop window, when no manager exists.
        if (sessions == null) return;
        for (PlayerSession s : sessions.sessions()) {
            // Only sessions reporting `waiting()` are ticked; all others are left untouched this
            // tick.
            if (s.waiting()) s.tick();
        }
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        MetCommand.register(event.getDispatcher());
    }

    // ---------- accessors ----------

    public static SessionManager sessions() { return sessions; }

    /** 服务端加载的恶作剧脚本；可能为空。 */
    public static Pranks pranks() { return pranks; }
}

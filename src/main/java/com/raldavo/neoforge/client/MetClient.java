/*
 * Client-side wiring for the mod: init hooks the key, tick and entity listeners and the config
 * screen once, and the open key sends an "open:hub" action. The accept methods are the client ends
 * of server messages: a JSON payload opens or refreshes a MetScreen, a close request shuts it, and
 * a dialog request shows a native file chooser whose result goes back as an action. The
 * entity-tick hook holds the local player still while the level's tick rate is frozen, keeping its
 * motion in static fields until the thaw.
 */
package com.raldavo.neoforge.client;

import com.raldavo.core.ui.ScreenModel;
import com.raldavo.neoforge.MetMod;
import com.raldavo.neoforge.MetNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/** 客户端侧：开屏键、把服务端下发的界面组装/更新成 {@link MetScreen}、tick 冻结时钉住本地玩家、文件对话框 */
public final class MetClient {

    public static final String KEY_OPEN = "key.mineentest.open";

    private static KeyMapping.Category category;
    private static KeyMapping openKey;
    private static boolean installed;

    private MetClient() {
    }

    /** 走 modBus + NeoForge 总线接线，幂等 */
    public static void init(IEventBus modBus, ModContainer container) {
        // The installed check turns repeat calls into no-ops, so no listener is added twice and no
        // event is handled twice.
        if (installed) {
            return;
        }
        installed = true;
        modBus.addListener(MetClient::onRegisterKeyMappings);
        NeoForge.EVENT_BUS.addListener(MetClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(MetClient::onEntityTick);
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // The category and key exist only after this event fires; until then openKey stays null
        // and onClientTick returns at once.
        category = new KeyMapping.Category(Identifier.fromNamespaceAndPath(MetMod.MODID, "main"));
        event.registerCategory(category);
        openKey = new KeyMapping(KEY_OPEN, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, category);
        event.register(openKey);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        if (openKey == null) {
            return;
        }
        // The loop drains every queued press this tick; presses made while any screen is open, or
        // with no player, are used up and dropped rather than carried over.
        while (openKey.consumeClick()) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen == null && mc.player != null) {
                MetNetwork.sendAction("open:hub");
            }
        }
    }

    /* tick 冻结时钉住本地玩家：保存并清空速度和摔落距离，取消本 tick 的实体 tick；
       解冻时恢复保存的速度和摔落距离。 */
    private static boolean frozen;
    private static double savedDx, savedDy, savedDz;
    private static double savedFallDistance;

    private static void onEntityTick(EntityTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        // Only the local player is handled; every other entity ticks normally.
        if (mc.player == null || mc.level == null || event.getEntity() != mc.player) {
            return;
        }
        // On the first unfrozen tick after a freeze the saved velocity and fall distance are put
        // back exactly once, because frozen is cleared here.
        if (!mc.level.tickRateManager().isFrozen()) {
            if (frozen) {
                frozen = false;
                mc.player.setDeltaMovement(savedDx, savedDy, savedDz);
                mc.player.fallDistance = savedFallDistance;
            }
            return;
        }
        // The snapshot is taken only on the first frozen tick, so later frozen ticks cannot
        // overwrite it with the zero velocity set below.
        if (!frozen) {
            frozen = true;
            Vec3 v = mc.player.getDeltaMovement();
            savedDx = v.x;
            savedDy = v.y;
            savedDz = v.z;
            savedFallDistance = mc.player.fallDistance;
            mc.player.setDeltaMovement(Vec3.ZERO);
            mc.player.resetFallDistance();
        }
        // Cancelling on every frozen tick, not just the first, keeps the player from moving for as
        // long as the freeze lasts.
        event.setCanceled(true);
    }

    /** 收到服务端 JSON：当前已是 MetScreen 则更新，否则打开新屏 */
    public static void acceptScreen(String json) {
        ScreenModel model;
        // A payload ScreenModel cannot read is logged and dropped, leaving whatever screen is open
        // untouched.
        try {
            model = ScreenModel.fromJson(json);
        } catch (RuntimeException e) {
            MetMod.LOGGER.error("MineEnTest: could not read a screen payload from the server", e);
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Reusing the open MetScreen keeps its widgets and, for the same screen id, its scroll
        // offset; any other screen, or none, is replaced.
        if (mc.screen instanceof MetScreen existing) {
            existing.update(model);
        } else {
            mc.setScreen(new MetScreen(model));
        }
    }

    /** 服务端要求关屏：关闭当前的 MetScreen */
    public static void acceptClose() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof MetScreen screen) {
            screen.requestClose();
        }
    }

    /** 在客户端弹出系统原生文件对话框（tinyfd），把选中的路径回传给服务端 */
    public static void acceptDialog(String mode, String hint) {
        String chosen;
        try {
            // Any mode other than "save" shows the import chooser; for saving, a null or empty
            // hint falls back to a default file name.
            if ("save".equals(mode)) {
                chosen = TinyFileDialogs.tinyfd_saveFileDialog("导出背诵进度",
                        hint != null && !hint.isEmpty() ? hint : "mineentest-progress.json",
                        null, "JSON 进度文件 (*.json)");
            } else {
                chosen = TinyFileDialogs.tinyfd_openFileDialog("导入背诵进度", "", null,
                        "JSON 进度文件 (*.json)", false);
            }
        } catch (Throwable t) {
            /* native 库加载失败等会抛 Error，记日志后放弃 */
            MetMod.LOGGER.error("MineEnTest: the file dialog could not be shown", t);
            return;
        }
        // The chosen path is appended unchanged after the prefix, e.g. "io:exportPath:" followed
        // by the full path. Null means the user cancelled, and the prefix goes out with an empty
        // path, which the server reads as a cancel.
        MetNetwork.sendAction(("save".equals(mode) ? "io:exportPath:" : "io:importPath:") + (chosen == null ? "" : chosen));
    }
}

// Example host: plays the game's part for the mod in one process, on the stand-ins in stubs/ (a
// singleplayer client with its integrated server), and turns lines of input into what a player
// does. Usage: ExampleHost [game folder, default run]; one action a line on standard input.

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.raldavo.neoforge.MetMod;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEnchantItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Holds one singleplayer game in one process: the mod's own bus, the game bus, an integrated
 * server with its level, the client, and one zombie and one villager that serve as targets. main
 * hands each input line to run and then drains the queued work with pump.
 */
public final class ExampleHost {
    /** The one player, an operator, with a fixed id so progress carries over between runs. */
    static final UUID PLAYER_ID = UUID.fromString("3f2a9c4e-7b1d-4e8a-9c55-0d6e2b7a1f43");
    static final String PLAYER_NAME = "Player";

    /**
     * This is the root for FMLPaths, and each config file is read from its config subfolder.
     */
    private final Path gameDir;
    /**
     * A bus of its own for the mod's setup events (payloads, key mappings, config), kept apart
     * from the game bus that post uses.
     */
    private final IEventBus modBus = BusBuilder.builder().build();
    private final IEventBus game = NeoForge.EVENT_BUS;
    /**
     * The configs and extension points read in start are taken from this container after the mod
     * has been built on it.
     */
    private final ModContainer container = new ModContainer(MetMod.MODID);
    private final MinecraftServer server = new MinecraftServer(true);
    /**
     * The server-side level that the player, the zombie and the villager live in; the client gets
     * a separate level in start.
     */
    private final Level level = new Level(server, server.tickRateManager());
    private final Minecraft mc = Minecraft.getInstance();
    /**
     * Filled once from RegisterKeyMappingsEvent; the "key" input presses only the first entry.
     */
    private final List<KeyMapping> keys = new ArrayList<>();
    /**
     * One zombie is reused by every attack and kill, with a new random id on each run.
     */
    private final LivingEntity zombie = new LivingEntity(level, UUID.randomUUID());
    private final AbstractVillager villager = new AbstractVillager(level, UUID.randomUUID()) {};
    /**
     * Null until login, and replaced by a new object on each relog.
     */
    private ServerPlayer player;
    /**
     * Reset at the start of each ticks call and raised by tickOnce whenever the client player's
     * EntityTickEvent.Pre comes back canceled.
     */
    private int skippedClientTicks;

    ExampleHost(Path gameDir) { this.gameDir = gameDir; }

    /**
     * Reads standard input one line at a time. Blank lines and lines starting with # are skipped,
     * and "quit" leaves the loop so that stop still runs. A RuntimeException from one line, such
     * as a NumberFormatException from "tick abc", is printed and the next line is read.
     */
    public static void main(String[] args) throws Exception {
        ExampleHost host = new ExampleHost(Path.of(args.length > 0 ? args[0] : "run"));
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                host.run(line);
                // Drains whatever the action queued, including work queued by posts that do not
                // pump themselves, such as the mod-bus posts in reload-config.
                host.pump();
            } catch (RuntimeException | InterruptedException e) {
                System.out.println("[host] error: " + e);
                e.printStackTrace();
            }
        }
        host.stop();
    }

    /** Loads the mod as the game does, starts the integrated server and logs the player in. */
    void start() {
        // Set before the mod is built, so anything it reads from FMLEnvironment while it is
        // constructed sees a client.
        FMLEnvironment.dist = Dist.CLIENT;
        FMLPaths.loadAbsolutePaths(gameDir);
        // Whatever the mod registers on modBus is in place before the setup events below are
        // posted.
        new MetMod(modBus, container);
        // Posted first so that the PayloadRegistrar maps are filled when they are printed below.
        modBus.post(new net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent());
        // post hands back the event itself, and its mappings are copied into keys.
        keys.addAll(modBus.post(new RegisterKeyMappingsEvent()).mappings);
        for (ModConfig config : container.configs) {
            // Each config is loaded from disk before its Loading event, so handlers see the file's
            // values.
            config.load(gameDir.resolve("config"));
            modBus.post(new ModConfigEvent.Loading(config));
            System.out.println("[mod] config " + gameDir.resolve("config").resolve(config.getFileName()) + " loaded");
        }
        System.out.println("[mod] payloads to client " + ids(PayloadRegistrar.TO_CLIENT.keySet())
                + ", to server " + ids(PayloadRegistrar.TO_SERVER.keySet()));
        for (KeyMapping k : keys) {
            // The key code is printed cast to a char.
            System.out.println("[mod] key " + k.getName() + " = " + (char) k.getKey() + " in " + k.getCategory().id());
        }
        for (Class<?> point : container.extensionPoints.keySet()) {
            System.out.println("[mod] extension " + point.getSimpleName() + " registered");
        }
        // The client's level has no server, which keeps it separate from the server's level.
        mc.level = new Level(null, server.tickRateManager());
        // Commands are registered before the server starts and before login, so the player's first
        // command can already resolve.
        post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        post(new ServerStartingEvent(server));
        login();
    }

    /**
     * Joins the payload ids with spaces; an empty set gives an empty string.
     */
    private static String ids(Iterable<CustomPacketPayload.Type<?>> types) {
        List<String> out = new ArrayList<>();
        for (CustomPacketPayload.Type<?> t : types) out.add(t.id().toString());
        return String.join(" ", out);
    }

    void stop() {
        // The stopping event is posted while the player is still logged in; logout follows it.
        post(new ServerStoppingEvent(server));
        logout();
        System.out.println("[server] stopped");
    }

    private void login() {
        // Each login builds a new ServerPlayer with the same fixed id and owner permissions. A
        // client Player with that id is then made on the client level and linked to it through the
        // connection.
        player = new ServerPlayer(level, PLAYER_ID, PLAYER_NAME, LevelBasedPermissionSet.OWNER);
        // Listing the player is what makes tickOnce tick it.
        server.getPlayerList().getPlayers().add(player);
        mc.player = new Player(mc.level, PLAYER_ID);
        mc.setConnection(new ClientPacketListener(player));
        System.out.println("[server] " + PLAYER_NAME + " joined the game");
        post(new PlayerEvent.PlayerLoggedInEvent(player));
        // One tick right away, so per-tick handlers see the new player before the next input.
        tickOnce();
    }

    private void logout() {
        // The client side is taken down first, then the logged-out event is posted, and only after
        // that is the player delisted and removed.
        mc.setConnection(null);
        mc.setScreen(null);
        mc.player = null;
        post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
        player.remove();
        System.out.println("[server] " + PLAYER_NAME + " left the game");
    }

    /**
     * Every game-bus post is followed by pump, so work queued by its handlers has run before the
     * caller reads the event's result, such as getProblem or isCanceled.
     */
    private <T extends Event> T post(T event) {
        T posted = game.post(event);
        pump();
        return posted;
    }

    /** Runs the work queued on both sides until none is left. */
    private void pump() {
        // The non-short-circuit | makes both sides run in every round, so the loop only ends after
        // a round in which neither side reported work.
        while (server.runAllTasks() | mc.runAllTasks()) {
            // each side's work may queue more on the other
        }
    }

    /** One input line; the work it queues runs in {@link #pump} after it. */
    void run(String line) throws InterruptedException {
        // Splits off the first word: "slide Sound volume 0.75" gives the action "slide" and the
        // rest "Sound volume 0.75".
        String[] parts = line.split(" ", 2);
        String arg = parts.length > 1 ? parts[1].trim() : "";
        // Taken once, so the action works on the screen that was open when the line arrived.
        Screen screen = mc.screen;
        switch (parts[0]) {
            // A console source with no entity behind it, so command failures are printed to the
            // console rather than sent to chat.
            case "console" -> command(new CommandSourceStack(null, LevelBasedPermissionSet.OWNER), arg);
            case "key" -> {
                // If the mod registered no key, get(0) throws and main prints the error.
                keys.get(0).click();
                tickOnce();
            }
            case "click" -> click(screen, arg);
            // The label is everything before the last space and the fraction is what follows it:
            // "Sound volume 0.75" gives the label "Sound volume" and 0.75. Input with no space
            // makes substring throw.
            case "slide" -> slide(screen, arg.substring(0, arg.lastIndexOf(' ')), Double.parseDouble(arg.substring(arg.lastIndexOf(' ') + 1)));
            case "type" -> {
                // Only the first visible EditBox receives the text.
                for (AbstractWidget w : widgets(screen)) {
                    if (w instanceof EditBox box) {
                        box.setValue(arg);
                        return;
                    }
                }
                System.out.println("[host] no text box");
            }
            case "scroll" -> {
                // Scrolls by arg at the centre of the GUI, with no horizontal amount.
                if (screen != null) screen.mouseScrolled(Minecraft.GUI_WIDTH / 2.0, Minecraft.GUI_HEIGHT / 2.0, 0, Double.parseDouble(arg));
            }
            case "esc" -> {
                if (screen != null) screen.keyPressed(Screen.KEY_ESCAPE);
            }
            case "link" -> {
                // Walks from the newest message back and runs, as the player, the click command of
                // the first one that has one.
                for (int i = player.messages.size() - 1; i >= 0; i--) {
                    String command = ServerPlayer.clickCommand(player.messages.get(i));
                    if (command != null) {
                        command(player.createCommandSourceStack(), command);
                        break;
                    }
                }
            }
            case "screen" -> printScreen(screen);
            case "tick" -> ticks(Integer.parseInt(arg), false);
            // Seconds become ticks at 20 per second, with a 50 ms sleep before each: "wait 1.5"
            // runs 30 ticks in about 1.5 seconds.
            case "wait" -> ticks((int) Math.round(Double.parseDouble(arg) * 20), true);
            case "jump" -> {
                // Counts the jump in the player's stats and gives both sides the same upward
                // motion, so the summary after ticking shows it on each.
                player.getStats().increment(Stats.CUSTOM, Stats.JUMP);
                player.setDeltaMovement(0, 0.42, 0);
                mc.player.setDeltaMovement(0, 0.42, 0);
                System.out.println("[player] jumped");
                tickOnce();
            }
            case "sleep" -> {
                // The player sleeps only when no handler set a problem on the event.
                if (post(new CanPlayerSleepEvent(player, null)).getProblem() == null) {
                    player.startSleeping();
                    System.out.println("[player] sleeping in bed");
                }
            }
            case "eat" -> {
                // Food goes up by 5 with a cap of 20, so 18 becomes 20.
                player.getFoodData().setFoodLevel(Math.min(20, player.getFoodData().getFoodLevel() + 5));
                post(new LivingEntityUseItemEvent.Finish(player, new ItemStack(Items.BREAD)));
            }
            case "milk" -> {
                System.out.println("[player] drank milk");
                post(new LivingEntityUseItemEvent.Finish(player, new ItemStack(Items.MILK_BUCKET)));
            }
            case "attack" -> {
                System.out.println("[player] hit a zombie");
                post(new LivingDamageEvent.Post(zombie, new DamageSource(player)));
            }
            case "kill" -> {
                // Death handlers can find the player as the zombie's last attacker.
                zombie.lastHurtByMob = player;
                System.out.println("[player] killed a zombie");
                post(new LivingDeathEvent(zombie));
            }
            case "villager" -> post(new PlayerInteractEvent.EntityInteract(player, villager));
            case "trade" -> post(new TradeWithVillagerEvent(player));
            case "enchant" -> post(new PlayerEnchantItemEvent(player));
            case "mine" -> {
                Identifier id = Identifier.tryParse(arg);
                // A malformed id makes tryParse return null and an unknown id gives an empty
                // lookup, so both end up at "no block".
                Block block = id == null ? null : BuiltInRegistries.BLOCK.get(id).map(Holder::value).orElse(null);
                if (block == null) {
                    System.out.println("[world] no block " + arg);
                    return;
                }
                System.out.println("[player] broke " + id);
                post(new BlockEvent.BreakEvent(block.defaultBlockState(), player));
            }
            case "lan" -> server.publishServer();
            case "relog" -> {
                // The same id comes back, but as a new ServerPlayer object.
                logout();
                login();
            }
            case "reload-config" -> {
                for (ModConfig config : container.configs) {
                    config.reload();
                    // These mod-bus posts do not pump; the pump in main runs after them.
                    modBus.post(new ModConfigEvent.Reloading(config));
                }
                System.out.println("[mod] config reloaded");
            }
            default -> {
                // Any other line that starts with "/" runs as the player's command.
                if (line.startsWith("/")) command(player.createCommandSourceStack(), line);
                else System.out.println("[host] unknown input: " + line);
            }
        }
    }

    /** A chat command from {@code source}; a failure goes back to the player's chat, or the console. */
    private void command(CommandSourceStack source, String line) {
        try {
            // The dispatcher is given the command without its leading slash.
            server.getCommands().getDispatcher().execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            ServerPlayer p = source.getPlayer();
            // A player source gets the message in chat with a formatting code in front of it.
            if (p != null) p.sendSystemMessage(Component.literal("\u00a7c" + e.getMessage()));
            else System.out.println("[console] error: " + e.getMessage());
        }
    }

    // ---------- ticks ----------

    private void ticks(int n, boolean realTime) throws InterruptedException {
        // Reset here so the printed count covers this call only.
        skippedClientTicks = 0;
        for (int i = 0; i < n; i++) {
            if (realTime) Thread.sleep(50);
            tickOnce();
        }
        // The summary reports whether the world is frozen, the skipped client ticks and both
        // sides' motion, with "-" when there is no client player.
        System.out.println("[tick] " + n + " ticks, world " + (server.tickRateManager().isFrozen() ? "frozen" : "running")
                + ", local player ticks skipped " + skippedClientTicks + ", motion server " + motion(player)
                + " client " + (mc.player == null ? "-" : motion(mc.player)));
    }

    private static String motion(Player p) {
        Vec3 v = p.getDeltaMovement();
        return "(" + v.x + ", " + v.y + ", " + v.z + ")";
    }

    /** One game tick: the server ticks its players and itself, then the client ticks. */
    private void tickOnce() {
        // Iterates over a copy, so a handler that changes the player list during the tick leaves
        // this loop untouched.
        for (ServerPlayer p : new ArrayList<>(server.getPlayerList().getPlayers())) {
            // Sleep moves forward before the player's tick event. After all players, the server
            // ticks, then the client, and last the client player's entity tick.
            p.tickSleep();
            post(new PlayerTickEvent.Post(p));
        }
        post(new ServerTickEvent.Post(server));
        post(new ClientTickEvent.Post());
        // A canceled Pre event for the client player counts as one skipped tick.
        if (mc.player != null && post(new EntityTickEvent.Pre(mc.player)).isCanceled()) skippedClientTicks++;
    }

    // ---------- the screen ----------

    private static List<AbstractWidget> widgets(Screen screen) {
        List<AbstractWidget> out = new ArrayList<>();
        // A null screen gives an empty list, and hidden widgets are left out.
        if (screen != null) for (AbstractWidget w : screen.children()) if (w.visible) out.add(w);
        return out;
    }

    private static List<GuiGraphics.Drawn> draw(Screen screen) {
        GuiGraphics g = new GuiGraphics();
        // Renders with the mouse at (-1, -1), off the screen, and returns the recorded draw calls
        // in the order they were drawn.
        screen.render(g, -1, -1, 0);
        return g.drawn;
    }

    /** Whether drawn text {@code i} lies on the fill drawn just before it: a button's label. */
    private static boolean onButton(List<GuiGraphics.Drawn> ds, int i) {
        // A text counts as a label only when the draw just before it is a fill whose box holds the
        // text's top-left corner. For example, a fill over x 10..110 and y 20..40 with text at
        // (15, 26) makes that text a label.
        if (i == 0 || ds.get(i - 1).text() != null) return false;
        GuiGraphics.Drawn box = ds.get(i - 1), t = ds.get(i);
        return t.x1() >= box.x1() && t.x1() < box.x2() && t.y1() >= box.y1() && t.y1() < box.y2();
    }

    /** Left-clicks the centre of the first widget, then list-row action, whose label contains {@code text}. */
    private static void click(Screen screen, String text) {
        if (screen == null) {
            System.out.println("[host] no screen is open");
            return;
        }
        for (AbstractWidget w : widgets(screen)) {
            if (w.getMessage().getString().contains(text)) {
                // Clicks the widget's centre: x 10 with width 100 and y 20 with height 20 gives
                // (60, 30).
                screen.mouseClicked(new MouseButtonEvent(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0), false);
                return;
            }
        }
        // The fallback for labels that have no widget: drawn button labels, clicked one pixel
        // below the text's top-left corner.
        List<GuiGraphics.Drawn> ds = draw(screen);
        for (int i = 0; i < ds.size(); i++) {
            GuiGraphics.Drawn d = ds.get(i);
            if (d.text() != null && onButton(ds, i) && d.text().getString().contains(text)) {
                screen.mouseClicked(new MouseButtonEvent(d.x1(), d.y1() + 1, 0), false);
                return;
            }
        }
        System.out.println("[host] nothing to click: " + text);
    }

    /** Clicks the slider whose label contains {@code text} at {@code fraction} (0..1) of its track. */
    private static void slide(Screen screen, String text, double fraction) {
        // A null screen gives no widgets, so it ends in "no slider".
        for (AbstractWidget w : widgets(screen)) {
            if (w instanceof AbstractSliderButton && w.getMessage().getString().contains(text)) {
                double f = Math.max(0, Math.min(1, fraction));
                // The track is inset by 4 pixels at each end: x 10, width 108 and fraction 0.5
                // give 10 + 4 + 0.5 × 100 = 64.
                screen.mouseClicked(new MouseButtonEvent(w.getX() + 4 + f * (w.getWidth() - 8), w.getY() + w.getHeight() / 2.0, 0), false);
                return;
            }
        }
        System.out.println("[host] no slider: " + text);
    }

    /** Prints the screen as drawn, top to bottom: texts, [buttons], bars. */
    private static void printScreen(Screen screen) {
        if (screen == null) {
            System.out.println("[screen] (none)");
            return;
        }
        List<GuiGraphics.Drawn> ds = draw(screen);
        List<int[]> at = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ds.size(); i++) {
            GuiGraphics.Drawn d = ds.get(i);
            if (d.text() != null) {
                String t = d.text().toLegacyString();
                // Each entry holds the y, the x and the index of its text, and sorting works on
                // these.
                at.add(new int[]{d.y1(), d.x1(), texts.size()});
                texts.add(onButton(ds, i) ? "[" + t + "]" : t);
            } else if (d.y2() - d.y1() == 2) {
                // a progress bar: its background, then the filled part when there is one
                GuiGraphics.Drawn fg = i + 1 < ds.size() ? ds.get(i + 1) : null;
                // The bar counts as filled only when the very next draw is a fill that starts at
                // the same corner. For example, a background 200 wide with a fill 50 wide prints
                // "bar 25%".
                boolean filled = fg != null && fg.text() == null && fg.y1() == d.y1() && fg.x1() == d.x1();
                at.add(new int[]{d.y1(), d.x1(), texts.size()});
                texts.add("bar " + (filled ? Math.round(100.0 * (fg.x2() - fg.x1()) / (d.x2() - d.x1())) : 0) + "%");
                // Skips the filled part so it is not read again as a bar of its own.
                if (filled) i++;
            }
        }
        // Top to bottom, then left to right within a row.
        at.sort((a, b) -> a[0] != b[0] ? Integer.compare(a[0], b[0]) : Integer.compare(a[1], b[1]));
        StringBuilder line = new StringBuilder();
        // Far enough above any y that the first entry always starts a new line.
        int lineY = -1000;
        for (int[] a : at) {
            // Entries within 3 pixels of the line's first y share that line, two spaces apart: y
            // 20 and 22 share a line, while 24 starts a new one.
            if (a[0] - lineY > 3) {
                if (line.length() > 0) System.out.println("[screen] " + line);
                line.setLength(0);
                lineY = a[0];
            } else {
                line.append("  ");
            }
            line.append(texts.get(a[2]));
        }
        // Prints the last line, which is empty when nothing was drawn.
        System.out.println("[screen] " + line);
    }
}

package com.raldavo.neoforge;

import com.raldavo.core.event.EventType;
import com.raldavo.core.session.PlayerSession;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEnchantItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Routes game events to quiz triggers, runs the prank timer and holds frozen players in place. */
public final class MetEvents {
    private MetEvents() {}

    /** Tracks change in custom:jump — a jump fires only when the count grows, never in water or lava. */
    private static final Map<UUID, Integer> LAST_JUMPS = new HashMap<>();

    /** Per-player prank countdown in seconds. */
    private static final int PRANK_RETRY_SECONDS = 10;   // retry delay when a prank could not start
    private static final Map<UUID, Integer> PRANK_CD = new HashMap<>();
    /** Each player's min/max range used for the last roll. Changing either re-rolls the delay. */
    private static final Map<UUID, long[]> PRANK_RANGE = new HashMap<>();

    /** Per-player frozen state (position, velocity, fall distance) while the player is held in place. */
    private static final Map<UUID, FrozenState> FROZEN_ANCHOR = new HashMap<>();

    private static final class FrozenState {
        final double x, y, z, dx, dy, dz, fallDistance;
        FrozenState(double x, double y, double z, double dx, double dy, double dz, double fallDistance) {
            this.x = x; this.y = y; this.z = z; this.dx = dx; this.dy = dy; this.dz = dz; this.fallDistance = fallDistance;
        }
    }

    private static final Random RND = new Random();
    private static final int TICKS_PER_SECOND = 20;
    private static int secondAccumulator;

    // ---- one-shot events ----

    public static void onLivingDamage(LivingDamageEvent.Post event) {
        if (event.getSource().getEntity() instanceof ServerPlayer player) fire(player, EventType.DEAL_DAMAGE);
    }

    public static void onCanSleep(CanPlayerSleepEvent event) {
        // A null problem means the sleep was allowed.
        if (event.getProblem() == null) fire(event.getEntity(), EventType.SLEEP); // successful bed sleep — not "tried to lie down"
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().getKillCredit() instanceof ServerPlayer player) fire(player, EventType.MOB_KILL);
    }

    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getTarget() instanceof AbstractVillager && event.getEntity() instanceof ServerPlayer player) fire(player, EventType.TALK_TO_VILLAGER);
    }

    public static void onTrade(TradeWithVillagerEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) fire(player, EventType.TRADE);
    }

    public static void onEnchant(PlayerEnchantItemEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) fire(player, EventType.ENCHANT);
    }

    /** Milk bucket -> MILK; any other food -> EAT. */
    public static void onUseItemFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Milk is checked first, so it counts only as MILK and never also as EAT.
        if (event.getItem().is(Items.MILK_BUCKET)) {
            fire(player, EventType.MILK);
        } else if (event.getItem().has(DataComponents.FOOD)) {
            fire(player, EventType.EAT);
        }
    }

    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        BlockState state = event.getState();
        // Returning here makes diamond ore fire only MINE_DIAMOND, even when it is also the bound
        // prank block.
        if (state.is(Blocks.DIAMOND_ORE) || state.is(Blocks.DEEPSLATE_DIAMOND_ORE)) {
            fire(player, EventType.MINE_DIAMOND);
            return;
        }
        // Breaking the bound prank block triggers its own event.
        String bound = boundBlock(player);
        if (!bound.isEmpty()) {
            // A malformed id or an unregistered block gives null, and then no event fires.
            var id = net.minecraft.resources.Identifier.tryParse(bound);
            var boundBlock = id == null ? null
                    : net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(id).map(net.minecraft.core.Holder::value).orElse(null);
            if (boundBlock != null && state.is(boundBlock)) fire(player, EventType.PRANK_BLOCK);
        }
    }

    /** The bound prank block id, or "" when unbound or the player has no session. */
    private static String boundBlock(ServerPlayer player) {
        if (MetServer.session(player) == null) return "";
        String bound = MetServer.eventSettings().prankBlock;
        return bound == null ? "" : bound;
    }

    /** Per-player poll: detects jumps from the jump statistic. */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID id = player.getUUID();
        int jumps = player.getStats().getValue(Stats.CUSTOM, Stats.JUMP);
        // put returns the previous count, so a player's first tick only records a baseline and
        // never fires. This keeps a join, with an existing jump total, from counting as a jump.
        // Several jumps between two ticks still fire only once.
        Integer last = LAST_JUMPS.put(id, jumps);
        if (last != null && jumps > last && !inLiquid(player)) fire(player, EventType.JUMP);
    }

    private static boolean inLiquid(Player player) {
        return isLiquid(player.level(), player.blockPosition()) || isLiquid(player.level(), player.blockPosition().below());
    }

    private static boolean isLiquid(Level level, BlockPos pos) {
        FluidState fluid = level.getFluidState(pos);
        return fluid.is(FluidTags.WATER) || fluid.is(FluidTags.LAVA);
    }

    /** Records the player's position and motion and starts holding the player in place. */
    public static void anchorFreeze(ServerPlayer player) {
        Vec3 v = player.getDeltaMovement();
        FROZEN_ANCHOR.put(player.getUUID(), new FrozenState(
                player.getX(), player.getY(), player.getZ(),
                v.x, v.y, v.z, player.fallDistance));
        // Resyncs the client to the server position so the hold takes effect at once.
        player.connection.resetPosition();
    }

    /** Releases the hold and restores the recorded velocity and fall distance. */
    public static void clearFreeze(ServerPlayer player) {
        FrozenState s = FROZEN_ANCHOR.remove(player.getUUID());
        if (s == null) return;
        // Restoring the captured velocity and fall distance means a player frozen mid-fall resumes
        // falling, with the same speed and fall damage as before.
        player.setDeltaMovement(s.dx, s.dy, s.dz);
        player.fallDistance = s.fallDistance;
        player.connection.resetPosition();
    }

    /** Every tick: zero velocity and fall distance of frozen players and hold them at the recorded position; drop players who left or died. */
    private static void holdFrozenState(MinecraftServer server) {
        if (FROZEN_ANCHOR.isEmpty()) return;
        Iterator<Map.Entry<UUID, FrozenState>> it = FROZEN_ANCHOR.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, FrozenState> e = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(e.getKey());
            // Entries for players who left or died are removed through the iterator, which avoids
            // a concurrent-modification error. Their recorded motion is never restored.
            if (player == null || player.isRemoved() || player.getHealth() <= 0) {
                it.remove();
                continue;
            }
            player.setDeltaMovement(Vec3.ZERO);
            player.resetFallDistance();
            player.teleportTo(e.getValue().x, e.getValue().y, e.getValue().z);
            player.connection.resetPosition();
            holdSleepTimer(player);
        }
    }

    private static void holdSleepTimer(ServerPlayer player) {
        if (SLEEP_COUNTER == null || !player.isSleeping()) return;
        try {
            // The player's sleep timer is kept at 0 for as long as the freeze lasts, so sleep does
            // not advance. If the field lookup failed, SLEEP_COUNTER is null and the timer is left
            // alone.
            if (player.getSleepTimer() != 0) SLEEP_COUNTER.setInt(player, 0);
        } catch (Throwable ignored) {
            // Field not writable: leave the sleep timer as it is.
        }
    }

    private static final java.lang.reflect.Field SLEEP_COUNTER = sleepCounterField();

    private static java.lang.reflect.Field sleepCounterField() {
        try {
            // The field is looked up by this exact name. If it is not found, the result is null
            // and the sleep hold is skipped for every player.
            java.lang.reflect.Field f = Player.class.getDeclaredField("sleepCounter");
            f.setAccessible(true);
            return f;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        holdFrozenState(event.getServer());
        // The frozen hold runs every tick. Everything below runs once per 20 ticks, which is once
        // per second, with a single counter shared by all players.
        if (++secondAccumulator < TICKS_PER_SECOND) return;
        secondAccumulator = 0;
        pruneDeparted(event.getServer());

        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            UUID id = player.getUUID();
            long[] range = prankRange();
            long[] rolled = PRANK_RANGE.get(id);
            // The range is compared against the one stored at the last roll. Any change to min or
            // max discards the running countdown, and this second does not count down.
            if (rolled != null && (rolled[0] != range[0] || rolled[1] != range[1])) {
                // Min/max changed since the last roll: roll a new delay under the new range.
                PRANK_CD.put(id, rollDelay(player));
                PRANK_RANGE.put(id, range);
                continue;
            }
            Integer cd = PRANK_CD.get(id);
            if (cd == null) { PRANK_CD.put(id, rollDelay(player)); PRANK_RANGE.put(id, range); continue; }
            int left = cd - 1;
            // Worked count: a roll of 3 is stored, then the following seconds give 2, then 1, and
            // on the third second left reaches 0 and the prank is attempted. A delay of N fires N
            // seconds after the roll.
            if (left > 0) { PRANK_CD.put(id, left); continue; }

            PlayerSession s = MetServer.session(player);
            // If the prank could not start, retry shortly instead of rolling a full delay.
            boolean started = s != null && s.trigger(EventType.PRANK);
            // A player without a session never starts a prank, so that player is retried every
            // PRANK_RETRY_SECONDS rather than given a full delay.
            PRANK_CD.put(id, started ? rollDelay(player) : PRANK_RETRY_SECONDS);
            PRANK_RANGE.put(id, range);
        }
    }

    /** Drop cooldowns for players who have left, so the maps don't leak over a long-running server. */
    private static void pruneDeparted(MinecraftServer server) {
        // FROZEN_ANCHOR is not pruned here because holdFrozenState drops departed players every
        // tick.
        prune(server, PRANK_CD);
        prune(server, PRANK_RANGE);
        prune(server, LAST_JUMPS);
    }

    private static void prune(MinecraftServer server, Map<UUID, ?> map) {
        Iterator<? extends Map.Entry<UUID, ?>> it = map.entrySet().iterator();
        while (it.hasNext()) if (server.getPlayerList().getPlayer(it.next().getKey()) == null) it.remove();
    }

    /** Normalized (min,max) range in whole seconds, never crossed/degenerate. */
    private static long[] prankRange() {
        com.raldavo.core.event.EventSettings s = MetServer.eventSettings();
        int lo = s.prankMinSeconds;
        int hi = s.prankMaxSeconds;
        // Swapped or too-small bounds are put in order and kept at least 1. For example, min 300
        // and max 120 give (120, 300), and 0 and 0 give (1, 1).
        long a = Math.max(1, Math.min(lo, hi));
        long b = Math.max(a, Math.max(lo, hi));
        return new long[]{a, b};
    }

    /** Rolls the next prank delay in seconds from the event settings. */
    private static int rollDelay(ServerPlayer player) {
        return MetServer.eventSettings().rollPrankDelay(RND);
    }

    /** Clears all per-player tracking state and the tick counter. */
    public static void reset() {
        // Frozen players are dropped without their recorded motion being restored, unlike with
        // clearFreeze.
        LAST_JUMPS.clear();
        PRANK_CD.clear();
        PRANK_RANGE.clear();
        FROZEN_ANCHOR.clear();
        secondAccumulator = 0;
    }

    // ---- shared ----

    private static void fire(ServerPlayer player, EventType type) {
        PlayerSession s = MetServer.session(player);
        if (s == null) return;
        s.trigger(type);
    }

}

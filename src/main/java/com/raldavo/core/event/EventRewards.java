package com.raldavo.core.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Server-free reward/punishment resolution for events: answers "which effects
 * should this event produce?" as a list of {@link Effect}s.
 */
public final class EventRewards {

    /** Loot table rolled by the diamond-mining award. */
    private static final String DIAMOND_ORE_LOOT = "minecraft:blocks/diamond_ore";

    /** Loot table granted when a new word is learned. */
    public static final String LEARNED_LOOT = "mineentest:new_word_learned_award";

    private EventRewards() {}

    /**
     * The base reward for an event, or empty when the event has no base reward
     * or when a chance-gated reward misses.
     */
    public static List<Effect> award(EventType type, EventSettings settings, Random rnd) {
        // A null type gives an empty list. rnd must be non-null for MINE_DIAMOND, MILK, PRANK and
        // PRANK_BLOCK, and other types never touch it.
        List<Effect> out = new ArrayList<>(4);
        if (type == null) return out;
        switch (type) {
            case DEAL_DAMAGE:
                out.add(Effect.effect("minecraft:strength", 6, 0, false));
                break;
            case MINE_DIAMOND:
                // 50% chance of extra diamond ore loot at a nearby dropped diamond.
                if (rnd.nextInt(100) >= 50) {
                    out.add(Effect.lootAtItem("minecraft:diamond", DIAMOND_ORE_LOOT, 6));
                }
                break;
            case ENCHANT:
                out.add(Effect.xpLevels(2));
                break;
            case MOB_KILL:
                out.add(Effect.effect("minecraft:resistance", 6, 0, false));
                break;
            case EAT:
                out.add(Effect.effect("minecraft:saturation", 1, 3, false));
                break;
            case TRADE:
                out.add(Effect.give("minecraft:emerald", 1));
                break;
            case MILK:
                out.addAll(milkAward(rnd));
                break;
            case PRANK:
                out.addAll(prankAward(settings, rnd));
                break;
            case PRANK_BLOCK:
                out.addAll(prankAwardPosition(settings, rnd));
                break;
            default:
                break;
        }
        return out;
    }

    /** The base punishment for an event, or empty when the event has none. */
    public static List<Effect> punish(EventType type, EventSettings settings, Random rnd) {
        List<Effect> out = new ArrayList<>(4);
        if (type == null) return out;
        switch (type) {
            case DEAL_DAMAGE:
                out.add(Effect.damage(5, "minecraft:generic_kill"));
                break;
            case MINE_DIAMOND:
                // Remove nearby dropped diamonds and clear the main hand unless it
                // holds a breakable pickaxe.
                out.add(Effect.killNearbyItems("minecraft:diamond", 6));
                out.add(Effect.disarmUnlessPickaxe());
                break;
            case ENCHANT: // spring a nearby enchanting table
                // (see EffectCommands.enchantTrap for each chain).
                out.add(Effect.enchantTrap(16));
                break;
            case MOB_KILL:
                out.add(Effect.damage(5, "minecraft:generic_kill"));
                break;
            case EAT:
                out.add(Effect.drainFood(6));
                break;
            case TRADE:
                out.add(Effect.clear("minecraft:emerald", 3));
                break;
            case MILK:
                out.addAll(milkPunish(rnd));
                break;
            case PRANK:
                out.addAll(prankPunish(rnd));
                break;
            case PRANK_BLOCK:
                out.addAll(prankPunishPosition(rnd));
                break;
            case SLEEP: // Phantom spawn + wake up.
                out.add(Effect.summon("minecraft:phantom"));
                out.add(Effect.wakeUp());
                break;
            case JUMP: // short levitation with hidden particles.
                // Amplifier 29 means level 30 for one second.
                out.add(Effect.effect("minecraft:levitation", 1, 29, true));
                break;
            // The resistance clear comes before the damage, so effects applied in list order are
            // not reduced by resistance.
            case TALK_TO_VILLAGER: // clear resistance, then take damage from the
                // nearest villager within 5 blocks.
                out.add(Effect.effectClear("minecraft:resistance"));
                out.add(Effect.damageBy(2, "minecraft:player_attack", "minecraft:villager", 5));
                break;
            default:
                break;
        }
        return out;
    }

    // ── Milk: reward rolls 1..31, punish 1..127; each bit of the roll picks one effect ──

    public static List<Effect> milkAward(Random rnd) {
        String[] effects = {
                "minecraft:regeneration",   // 8 seconds
                "minecraft:speed",          // 8 seconds
                "minecraft:strength",       // 8 seconds
                "minecraft:absorption",     // 24 seconds
                "minecraft:night_vision",   // 24 seconds
        };
        int[] seconds = {8, 8, 8, 24, 24};
        // nextInt(31) + 1 gives 1..31, so at least one of the five effects always applies, and 31
        // applies all of them.
        return coinFlips(rnd.nextInt(0x1F) + 1, effects, seconds, null);
    }

    public static List<Effect> milkPunish(Random rnd) {
        String[] effects = {
                "minecraft:darkness",    // 9 seconds, level 1
                "minecraft:hunger",      // 24 seconds, level 2
                "minecraft:nausea",      // 24 seconds, level 1
                "minecraft:weakness",    // 16 seconds, level 1
                "minecraft:poison",      // 8 seconds, level 1
                "minecraft:slowness",    // 16 seconds, level 1
                "minecraft:mining_fatigue", // 16 seconds, level 1
        };
        int[] seconds = {9, 24, 24, 16, 8, 16, 16};
        int[] amplifiers = {0, 1, 0, 0, 0, 0, 0};
        // Gives 1..127 across seven effects, so at least one always applies.
        return coinFlips(rnd.nextInt(0x7F) + 1, effects, seconds, amplifiers);
    }

    /**
     * Bit i of r selects effects[i]. For example, r = 5 (binary 101) gives effects 0 and 2. The
     * seconds array and any non-null amplifiers array must be at least as long as effects. A null
     * amplifiers array means amplifier 0 throughout.
     */
    private static List<Effect> coinFlips(int r, String[] effects, int[] seconds, int[] amplifiers) {
        List<Effect> out = new ArrayList<>(effects.length);
        for (int i = 0; i < effects.length; i++) {
            if (r % 2 == 1) {
                int amplifier = amplifiers == null ? 0 : amplifiers[i];
                out.add(Effect.effect(effects[i], seconds[i], amplifier, false));
            }
            r /= 2;
        }
        return out;
    }

    // ── Player-position prank ──

    public static List<Effect> prankAward(EventSettings settings, Random rnd) {
        List<Effect> out = new ArrayList<>(1);
        // The coin flip is drawn only when the setting is on, which changes how many values this
        // call takes from rnd. Null settings always give the award prank with index 0..74; a
        // hostile turn uses index 0..49.
        if (settings != null && settings.prankMayTurnHostile && rnd.nextInt(2) == 0) {
            out.add(Effect.prank("punish", rnd.nextInt(50), false));
        } else {
            out.add(Effect.prank("award", rnd.nextInt(75), false));
        }
        return out;
    }

    public static List<Effect> prankPunish(Random rnd) {
        List<Effect> out = new ArrayList<>(1);
        out.add(Effect.prank("punish", rnd.nextInt(50), false));
        return out;
    }

    // ── Eye-position prank ──

    public static List<Effect> prankAwardPosition(EventSettings settings, Random rnd) {
        List<Effect> out = new ArrayList<>(1);
        if (settings != null && settings.prankMayTurnHostile && rnd.nextInt(2) == 0) {
            out.add(Effect.prank("punish", rnd.nextInt(50), true));
        } else {
            out.add(Effect.prank("award", rnd.nextInt(75), true));
        }
        return out;
    }

    public static List<Effect> prankPunishPosition(Random rnd) {
        List<Effect> out = new ArrayList<>(1);
        out.add(Effect.prank("punish", rnd.nextInt(50), true));
        return out;
    }

    // ── Learned-a-new-word award: messages, loot, sound, resistance and a firework ──

    public static List<Effect> learnedANewWord(String wordId, String display) {
        List<Effect> out = new ArrayList<>(6);
        out.add(Effect.message("§a§l恭喜！你又学会了一个新的单词！"));
        // wordId and display are inserted as given, after the § formatting codes.
        out.add(Effect.message("§a§n" + wordId + ": " + display + " 已从错题本移除"));
        out.add(Effect.loot(LEARNED_LOOT));
        out.add(Effect.sound("minecraft:entity.player.levelup"));
        // Amplifier 4 means resistance level 5 for one second, with particles hidden.
        out.add(Effect.effect("minecraft:resistance", 1, 4, true));
        out.add(Effect.firework(24));
        return out;
    }

}

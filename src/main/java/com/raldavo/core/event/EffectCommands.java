/*
 * Turns one Effect into the text of vanilla commands that run relative to the executing entity and
 * its position. commands switches on the kind, passes every resource name through id and every
 * damage amount through amount, and clamps counts and durations so zero or negative fields still
 * form a valid command. The enchant trap kind is expanded by enchantTrap into three long execute
 * chains built by trapChain. No state is shared beyond two constant strings, so calls may come in
 * any order.
 */
package com.raldavo.core.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Vanilla command strings for {@link Effect}s, kept in one place.
 */
public final class EffectCommands {

    private EffectCommands() { }

    /** {@code @s} with creative/spectator players excluded from the selector. */
    private static final String PUNISHABLE = "@s[gamemode=!creative, gamemode=!spectator]";

    /** Firework item NBT used by the firework command. */
    private static final String CELEBRATION_ROCKET =
            "{id:\"minecraft:firework_rocket\", components: {\"minecraft:fireworks\": "
                    + "{explosions: [{shape: \"large_ball\", has_trail: true, has_twinkle: true, "
                    + "colors: [16711680, 16148327, 16729344, 16737095, 16753920]}]}}}";

    /**
     * The vanilla command lines for one {@link Effect}. The COMMAND kind passes
     * its raw id straight through; kinds without a command form yield no lines.
     */
    public static List<String> commands(Effect e) {
        // A null effect gives an immutable empty list; every other path returns a fresh mutable
        // list.
        if (e == null) return Collections.emptyList();
        List<String> c = new ArrayList<>(2);
        switch (e.kind) {
            case SOUND: c.add("playsound " + id(e.id) + " player @s ~ ~ ~"); break;
            case SUMMON:
                // One summon line per entity, never fewer than one: i1 of 0 or -2 gives one line,
                // i1 of 3 gives three.
                for (int i = 0, n = Math.max(1, e.i1); i < n; i++) c.add("summon " + id(e.id) + " ~ ~ ~");
                break;
            case GIVE: c.add("give @s " + id(e.id) + " " + Math.max(1, e.i1)); break;
            case CLEAR: c.add("clear @s " + id(e.id) + " " + Math.max(1, e.i1)); break;
            case EFFECT:
                // Duration is at least 1 second and amplifier at least 0, and the flag prints as
                // true or false, so effect("speed", 0, -1, true) becomes "effect give @s
                // minecraft:speed 1 0 true".
                c.add("effect give @s " + id(e.id) + " " + Math.max(1, e.i1)
                        + " " + Math.max(0, e.i2) + " " + e.flag);
                break;
            case EFFECT_CLEAR: c.add("effect clear @s " + id(e.id)); break;
            case XP_LEVELS: c.add("xp add @s " + Math.max(0, e.i1) + " levels"); break;
            case DAMAGE:
                // The PUNISHABLE selector matches nothing for a creative or spectator executor, so
                // no damage is dealt to them.
                c.add("damage " + PUNISHABLE + " " + amount(e.d1) + " " + id(e.id));
                break;
            case DAMAGE_BY:
                c.add("damage " + PUNISHABLE + " " + amount(e.d1) + " " + id(e.id)
                        + " by @n[type=" + id(e.id2) + ",distance=.." + Math.max(0, e.i1) + "]");
                break;
            case PARTICLES:
                c.add("particle " + id(e.id) + " ~ ~ ~ 0 0 0 1 " + Math.max(1, e.i1) + " normal");
                break;
            case SETBLOCK: c.add("setblock ~ ~ ~ " + id(e.id) + (e.flag ? " destroy" : "")); break;
            case LOOT: c.add("loot spawn ~ ~ ~ loot " + id(e.id)); break;
            case LOOT_AT_ITEM:
                // Loot spawns at the nearest dropped item of the given id within the radius; if
                // there is no such item, nothing runs.
                c.add("execute at @n[type=item, nbt={Item:{id:\"" + id(e.id) + "\"}}, distance=.."
                        + Math.max(0, e.i1) + "] run loot spawn ~ ~ ~ loot " + id(e.id2));
                break;
            case KILL_NEARBY_ITEMS:
                c.add("kill @n[type=item, distance=.." + Math.max(0, e.i1)
                        + ", nbt={Item:{id:\"" + id(e.id) + "\"}}]");
                break;
            case DISARM_UNLESS_PICKAXE: {
                // Both lines use the same guard, so the break sound and the removal happen only
                // when the main hand holds nothing from that tag.
                String unlessBreakable = "execute unless items entity @s weapon.mainhand"
                                + " #mineentest:breakable_pickaxes run ";
                c.add(unlessBreakable + "playsound minecraft:entity.item.break player @s ~ ~ ~");
                c.add(unlessBreakable + "item replace entity @s weapon.mainhand with air");
                break;
            }
            case ITEM_REPLACE_MAINHAND:
                c.add("item replace entity @s weapon.mainhand with " + id(e.id));
                break;
            case FIREWORK:
                c.add("summon minecraft:firework_rocket ~ ~ ~ {LifeTime: " + Math.max(1, e.i1)
                        + ", FireworksItem:" + CELEBRATION_ROCKET + "}");
                break;
            case ENCHANT_TRAP:
                c.addAll(enchantTrap(e.i1));
                break;
            // The raw id skips id(), so an empty id yields an empty command line.
            case COMMAND: c.add(e.id); break;
            // MESSAGE, PRANK, WAKE_UP and DRAIN_FOOD have no command form and fall through here.
            default: break;
        }
        return c;
    }

    /**
     * Three command chains that step forward in half-block increments while the
     * executor stays within 16 blocks, then act if an enchanting table is at the
     * final position: destroy it, make its dropped item invulnerable, and summon
     * a TNT with a one-tick fuse.
     */
    private static List<String> enchantTrap(int scanRange) {
        List<String> c = new ArrayList<>(3);
        // Each step moves half a block, so steps is twice the range: 16 gives 32 steps, and 0 or
        // less gives 2.
        int steps = 2 * Math.max(1, scanRange);
        String table = "if block ~ ~ ~ minecraft:enchanting_table run ";
        c.add(trapChain(steps, table + "setblock ~ ~ ~ air destroy"));
        c.add(trapChain(steps, table + "data modify entity @n[type=item, distance=..3,"
                + " nbt={Item:{id:\"minecraft:enchanting_table\"}}] Invulnerable set value 1b"));
        c.add(trapChain(steps, table + "summon minecraft:tnt ~ ~ ~ {fuse: 1}"));
        return c;
    }

    private static String trapChain(int steps, String action) {
        // The guard is repeated before every step, so the chain stops as soon as the stepped
        // position is more than 16 blocks from the executor; ^ ^ ^0.5 moves along the facing
        // direction.
        String guard = "execute if entity @s[distance=..16] ";
        StringBuilder sb = new StringBuilder(guard.length() * steps + action.length());
        for (int i = 0; i < steps; i++) sb.append(guard).append("positioned ^ ^ ^0.5 run ");
        return sb.append(guard).append(action).toString();
    }

    /**
     * A null or empty name becomes minecraft:air, and a name without a colon gets the minecraft
     * namespace, so "diamond" becomes "minecraft:diamond".
     */
    private static String id(String name) {
        if (name == null || name.isEmpty()) return "minecraft:air";
        return name.indexOf(':') >= 0 ? name : "minecraft:" + name;
    }

    /**
     * Finite whole values print without a decimal part, so 5.0 becomes "5" while 2.5 stays "2.5".
     */
    private static String amount(double value) {
        return value == Math.rint(value) && !Double.isInfinite(value)
                ? Long.toString((long) value) : Double.toString(value);
    }
}

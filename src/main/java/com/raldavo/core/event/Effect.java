package com.raldavo.core.event;

import java.util.Objects;

/**
 * One immutable, platform-neutral event effect. Rendered to vanilla command
 * strings by {@link EffectCommands} where applicable.
 *
 * <p>Field meaning per {@link Kind}:
 * <ul>
 *   <li>{@code SOUND} id = sound resource id.</li>
 *   <li>{@code SUMMON} id = entity id, {@code i1} = count.</li>
 *   <li>{@code GIVE}/{@code CLEAR} id = item id, {@code i1} = count.</li>
 *   <li>{@code EFFECT} id = mob effect id, {@code i1} = duration seconds, {@code i2} = amplifier, {@code flag} = hide particles.</li>
 *   <li>{@code EFFECT_CLEAR} id = mob effect id.</li>
 *   <li>{@code XP_LEVELS} {@code i1} = levels.</li>
 *   <li>{@code DAMAGE} id = damage type id, {@code d1} = amount.</li>
 *   <li>{@code DAMAGE_BY} id = damage type id, {@code d1} = amount, id2 = source entity id, {@code i1} = radius.</li>
 *   <li>{@code PARTICLES} id = particle id, {@code i1} = count.</li>
 *   <li>{@code SETBLOCK} id = block id, {@code flag} = destroy.</li>
 *   <li>{@code MESSAGE} id = text.</li>
 *   <li>{@code LOOT} id = loot table id.</li>
 *   <li>{@code LOOT_AT_ITEM} id = item id, id2 = loot table id, {@code i1} = radius.</li>
 *   <li>{@code KILL_NEARBY_ITEMS} id = item id, {@code i1} = radius.</li>
 *   <li>{@code DISARM_UNLESS_PICKAXE} (no fields) — clears the main hand unless it holds a breakable pickaxe.</li>
 *   <li>{@code ITEM_REPLACE_MAINHAND} id = item id.</li>
 *   <li>{@code ENCHANT_TRAP} {@code i1} = max distance.</li>
 *   <li>{@code PRANK} id = "award"/"punish", id2 = position mode ("eyes" or "self"), {@code i1} = prank index.</li>
 *   <li>{@code FIREWORK} {@code i1} = life time.</li>
 *   <li>{@code COMMAND} id = raw vanilla command.</li>
 *   <li>{@code WAKE_UP} (no fields).</li>
 *   <li>{@code DRAIN_FOOD} {@code i1} = points to drain.</li>
 * </ul>
 */
public final class Effect {

    /**
     * MESSAGE, PRANK, WAKE_UP and DRAIN_FOOD have no case in EffectCommands.commands, so they
     * render to no command lines there. Adding a kind means adding a case in both toString and
     * EffectCommands.commands, or it falls to their default branches.
     */
    public enum Kind {
        SOUND,
        SUMMON,
        GIVE,
        CLEAR,
        EFFECT,
        EFFECT_CLEAR,
        XP_LEVELS,
        DAMAGE,
        DAMAGE_BY,
        PARTICLES,
        SETBLOCK,
        MESSAGE,
        LOOT,
        LOOT_AT_ITEM,
        KILL_NEARBY_ITEMS,
        DISARM_UNLESS_PICKAXE,
        ITEM_REPLACE_MAINHAND,
        ENCHANT_TRAP,
        PRANK,
        FIREWORK,
        COMMAND,
        WAKE_UP,
        DRAIN_FOOD
    }

    public final Kind kind;
    public final String id;
    public final String id2;
    public final int i1;
    public final int i2;
    public final double d1;
    public final boolean flag;

    /**
     * Null ids become "", so equals and hashCode never need a null check. Every factory sets all
     * seven fields, and unused ones keep fixed defaults (i1 = 1, the rest zero or false). Two
     * effects built by the same factory with the same arguments are therefore equal.
     */
    private Effect(Kind kind, String id, String id2, int i1, int i2, double d1, boolean flag) {
        this.kind = kind;
        this.id = id == null ? "" : id;
        this.id2 = id2 == null ? "" : id2;
        this.i1 = i1;
        this.i2 = i2;
        this.d1 = d1;
        this.flag = flag;
    }

    public static Effect sound(String sound) {
        return new Effect(Kind.SOUND, sound, "", 1, 0, 0, false);
    }

    public static Effect summon(String entity) {
        return new Effect(Kind.SUMMON, entity, "", 1, 0, 0, false);
    }

    public static Effect summon(String entity, int n) {
        return new Effect(Kind.SUMMON, entity, "", n, 0, 0, false);
    }

    public static Effect give(String item, int n) {
        return new Effect(Kind.GIVE, item, "", n, 0, 0, false);
    }

    public static Effect clear(String item, int n) {
        return new Effect(Kind.CLEAR, item, "", n, 0, 0, false);
    }

    public static Effect itemReplaceMainhand(String item) {
        return new Effect(Kind.ITEM_REPLACE_MAINHAND, item, "", 1, 0, 0, false);
    }

    public static Effect effect(String mobEffect, int seconds, int amplifier, boolean hideParticles) {
        // Seconds go in i1 and the amplifier in i2. The amplifier is zero-based, so 0 is level I.
        return new Effect(Kind.EFFECT, mobEffect, "", seconds, amplifier, 0, hideParticles);
    }

    public static Effect effectClear(String mobEffect) {
        return new Effect(Kind.EFFECT_CLEAR, mobEffect, "", 1, 0, 0, false);
    }

    public static Effect xpLevels(int levels) {
        return new Effect(Kind.XP_LEVELS, "", "", levels, 0, 0, false);
    }

    public static Effect damage(double amount, String damageType) {
        return new Effect(Kind.DAMAGE, damageType, "", 0, 0, amount, false);
    }

    /**
     * The radius goes in i1 and the amount in d1. The argument order differs from the field order.
     */
    public static Effect damageBy(double amount, String damageType, String sourceEntity, int radius) {
        return new Effect(Kind.DAMAGE_BY, damageType, sourceEntity, radius, 0, amount, false);
    }

    public static Effect particles(String particle, int count) {
        return new Effect(Kind.PARTICLES, particle, "", count, 0, 0, false);
    }

    public static Effect setblock(String block) {
        return new Effect(Kind.SETBLOCK, block, "", 1, 0, 0, false);
    }

    /**
     * Same kind as setblock, and equality tells the two apart only by flag.
     */
    public static Effect setblockDestroy(String block) {
        return new Effect(Kind.SETBLOCK, block, "", 1, 0, 0, true);
    }

    public static Effect message(String text) {
        return new Effect(Kind.MESSAGE, text, "", 1, 0, 0, false);
    }

    public static Effect firework(int lifeTime) {
        return new Effect(Kind.FIREWORK, "", "", lifeTime, 0, 0, false);
    }

    public static Effect loot(String lootTable) {
        return new Effect(Kind.LOOT, lootTable, "", 1, 0, 0, false);
    }

    public static Effect lootAtItem(String dropItem, String lootTable, int radius) {
        return new Effect(Kind.LOOT_AT_ITEM, dropItem, lootTable, radius, 0, 0, false);
    }

    public static Effect killNearbyItems(String item, int radius) {
        return new Effect(Kind.KILL_NEARBY_ITEMS, item, "", radius, 0, 0, false);
    }

    public static Effect disarmUnlessPickaxe() {
        return new Effect(Kind.DISARM_UNLESS_PICKAXE, "", "", 1, 0, 0, false);
    }

    /**
     * The range is stored in i1. EffectCommands doubles it into half-block steps.
     */
    public static Effect enchantTrap(int scanRange) {
        return new Effect(Kind.ENCHANT_TRAP, "", "", scanRange, 0, 0, false);
    }

    /**
     * Prank. {@code tier} = "award" or "punish"; {@code atEyes} selects the
     * eye position ("eyes") instead of the player position ("self");
     * {@code particleSeed} is stored in {@code i1}.
     */
    public static Effect prank(String tier, int particleSeed, boolean atEyes) {
        // id2 is always "eyes" or "self" here. toString checks only for "eyes".
        return new Effect(Kind.PRANK, tier, atEyes ? "eyes" : "self", particleSeed, 0, 0, false);
    }

    public static Effect command(String rawCommand) {
        return new Effect(Kind.COMMAND, rawCommand, "", 1, 0, 0, false);
    }

    public static Effect wakeUp() {
        return new Effect(Kind.WAKE_UP, "", "", 1, 0, 0, false);
    }

    public static Effect drainFood(int points) {
        return new Effect(Kind.DRAIN_FOOD, "", "", points, 0, 0, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Effect)) return false;
        Effect e = (Effect) o;
        // Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0. This matches the boxed
        // Double that Objects.hash uses in hashCode, so equal effects always hash alike.
        return kind == e.kind && i1 == e.i1 && i2 == e.i2
                && Double.compare(d1, e.d1) == 0 && flag == e.flag
                && id.equals(e.id) && id2.equals(e.id2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, id, id2, i1, i2, d1, flag);
    }

    @Override
    public String toString() {
        switch (kind) {
            // A count of 1 is left out, so a single summon prints as "SUMMON(minecraft:zombie)".
            case SUMMON: return "SUMMON(" + id + (i1 == 1 ? "" : " x" + i1) + ")";
            case GIVE:
            case CLEAR: return kind + "(" + id + " x" + i1 + ")";
            case EFFECT: return "EFFECT(" + id + " " + i1 + "s amp" + i2 + (flag ? " hidden" : "") + ")";
            case EFFECT_CLEAR: return "EFFECT_CLEAR(" + id + ")";
            case XP_LEVELS: return "XP_LEVELS(" + i1 + ")";
            case DAMAGE: return "DAMAGE(" + d1 + " " + id + ")";
            case DAMAGE_BY: return "DAMAGE_BY(" + d1 + " " + id + " by " + id2 + " within " + i1 + ")";
            case PARTICLES: return "PARTICLES(" + id + " x" + i1 + ")";
            case SETBLOCK: return "SETBLOCK(" + id + (flag ? " destroy" : "") + ")";
            case MESSAGE: return "MESSAGE(" + id + ")";
            case LOOT_AT_ITEM: return "LOOT_AT_ITEM(" + id2 + " at " + id + " within " + i1 + ")";
            case KILL_NEARBY_ITEMS: return "KILL_NEARBY_ITEMS(" + id + " within " + i1 + ")";
            case ITEM_REPLACE_MAINHAND: return "ITEM_REPLACE_MAINHAND(" + id + ")";
            case PRANK: return "PRANK(" + id + " #" + i1
                    + ("eyes".equals(id2) ? " at eyes" : "") + ")";
            case FIREWORK: return "FIREWORK(life " + i1 + ")";
            case COMMAND: return "COMMAND(" + id + ")";
            case WAKE_UP: return "WAKE_UP";
            case DRAIN_FOOD: return "DRAIN_FOOD(" + i1 + " points)";
            // SOUND, LOOT, DISARM_UNLESS_PICKAXE and ENCHANT_TRAP land here and show only kind and
            // id. ENCHANT_TRAP's range in i1 is therefore not printed.
            default: return kind + "(" + id + ")";
        }
    }
}

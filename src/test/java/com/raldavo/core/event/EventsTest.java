/*
 * Checks the event layer through its public calls: EventTrigger.shouldFire against EventSettings,
 * the clamping of chances and prank delays, how EventRewards effects become commands through
 * EffectCommands, and how Pranks parses sectioned text and finds the commands for a prank effect.
 * Seeded Random instances keep every rolled outcome the same from run to run.
 */
package com.raldavo.core.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raldavo.core.model.BookLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** Event triggering, settings, reward commands and pranks. */
class EventsTest {
    /**
     * By default TRADE is off and SLEEP fires without a roll. Chance 0 and chance 100 always
     * decide. For 30, 1000 rolls from seed 5 should land near 300, and 250..350 gives room either
     * side.
     */
    @Test void triggerFollowsSwitchAndChance() {
        EventSettings s = new EventSettings();
        Random rnd = new Random(5);
        assertFalse(EventTrigger.shouldFire(EventType.TRADE, s, rnd), "off by default");
        assertTrue(EventTrigger.shouldFire(EventType.SLEEP, s, rnd), "no chance gate");
        s.setChance(EventType.DEAL_DAMAGE, 0);
        assertFalse(EventTrigger.shouldFire(EventType.DEAL_DAMAGE, s, rnd));
        s.setChance(EventType.DEAL_DAMAGE, 100);
        assertTrue(EventTrigger.shouldFire(EventType.DEAL_DAMAGE, s, rnd));
        s.setChance(EventType.DEAL_DAMAGE, 30);
        int fired = 0;
        for (int i = 0; i < 1000; i++) if (EventTrigger.shouldFire(EventType.DEAL_DAMAGE, s, rnd)) fired++;
        assertTrue(fired > 250 && fired < 350, "fired " + fired);
    }

    /**
     * Chances are clamped to 0..100. A minimum set above the maximum still gives delays inside
     * 120..300, and both set to 0 gives 1.
     */
    @Test void settingsClampAndOrderTheirValues() {
        EventSettings s = new EventSettings();
        s.setChance(EventType.JUMP, 150);
        assertEquals(100, s.chance(EventType.JUMP));
        s.setChance(EventType.JUMP, -5);
        assertEquals(0, s.chance(EventType.JUMP));
        s.prankMinSeconds = 300;
        s.prankMaxSeconds = 120;
        Random rnd = new Random(9);
        for (int i = 0; i < 200; i++) {
            int d = s.rollPrankDelay(rnd);
            assertTrue(d >= 120 && d <= 300, "delay " + d);
        }
        s.prankMinSeconds = s.prankMaxSeconds = 0;
        assertEquals(1, s.rollPrankDelay(rnd));
    }

    /**
     * Collects the new-word effects plus 20 rounds of awards and punishments for every type.
     * Effects of kind MESSAGE, PRANK, WAKE_UP and DRAIN_FOOD must give no commands, and every
     * other kind must give at least one. The exact command text of several effects is then pinned.
     */
    @Test void everyRewardBecomesCommandsOrIsRunByTheHost() {
        Random rnd = new Random(11);
        EventSettings s = new EventSettings();
        List<Effect> all = new ArrayList<>(EventRewards.learnedANewWord("apple", "n. 苹果"));
        for (int i = 0; i < 20; i++) {
            for (EventType t : EventType.values()) {
                all.addAll(EventRewards.award(t, s, rnd));
                all.addAll(EventRewards.punish(t, s, rnd));
            }
        }
        for (Effect e : all) {
            boolean hostRuns = e.kind == Effect.Kind.MESSAGE || e.kind == Effect.Kind.PRANK
                    || e.kind == Effect.Kind.WAKE_UP || e.kind == Effect.Kind.DRAIN_FOOD;
            assertEquals(hostRuns, EffectCommands.commands(e).isEmpty(), e.toString());
        }
        assertEquals(List.of("damage @s[gamemode=!creative, gamemode=!spectator] 5 minecraft:generic_kill"),
                EffectCommands.commands(EventRewards.punish(EventType.DEAL_DAMAGE, s, rnd).get(0)));
        assertEquals(List.of("damage @s[gamemode=!creative, gamemode=!spectator] 2 minecraft:player_attack"
                + " by @n[type=minecraft:villager,distance=..5]"), EffectCommands.commands(Effect.damageBy(2, "minecraft:player_attack", "minecraft:villager", 5)));
        assertEquals(List.of("effect give @s minecraft:levitation 1 29 true"), EffectCommands.commands(EventRewards.punish(EventType.JUMP, s, rnd).get(0)));
        assertEquals(List.of("xp add @s 2 levels"), EffectCommands.commands(EventRewards.award(EventType.ENCHANT, s, rnd).get(0)));
        assertEquals(3, EffectCommands.commands(Effect.enchantTrap(16)).size());
        assertEquals(List.of("execute at @n[type=item, nbt={Item:{id:\"minecraft:diamond\"}}, distance=..6] run loot spawn ~ ~ ~ loot minecraft:blocks/diamond_ore"),
                EffectCommands.commands(Effect.lootAtItem("minecraft:diamond", "minecraft:blocks/diamond_ore", 6)), "loot at the item");
        assertEquals(List.of("summon minecraft:phantom ~ ~ ~", "summon minecraft:phantom ~ ~ ~"), EffectCommands.commands(Effect.summon("phantom", 2)));
    }

    /**
     * Lines before the first header and lines starting with # are dropped, lines are trimmed,
     * blank lines and \r are removed, and a repeated [A0] adds to the same list. "[]" stays as an
     * ordinary command line under [P3].
     */
    @Test void pranksParseSections() {
        Pranks p = Pranks.parse("say before\n# note\n[A0]\ngive @s cookie 1\n\n[P3]\n  say hi  \n[]\n[A0]\nsay again\r\n[Anote]\n");
        assertEquals(List.of("give @s cookie 1", "say again"), p.commands("award", 0));
        assertEquals(List.of("say hi", "[]"), p.commands("punish", 3));
        assertEquals(2, p.count("award"));
        assertEquals(1, p.count("punish"));
        assertTrue(p.commands("award", 9).isEmpty());
        assertEquals(List.of("say hi", "[]"), p.commandsFor(Effect.prank("punish", 3, true)));
        assertTrue(p.commandsFor(Effect.wakeUp()).isEmpty());
    }

    /**
     * The prank file shipped on the classpath must hold commands for A0..A74 and P0..P49, and 500
     * seeded rolls of PRANK_BLOCK awards and PRANK punishments must each lead to commands.
     */
    @Test void everyRollablePrankHasCommands() {
        Pranks shipped = Pranks.load(BookLoader.classpath(getClass().getClassLoader()));
        for (int i = 0; i < 75; i++) assertFalse(shipped.commands("award", i).isEmpty(), "A" + i);
        for (int i = 0; i < 50; i++) assertFalse(shipped.commands("punish", i).isEmpty(), "P" + i);
        Random rnd = new Random(2);
        EventSettings s = new EventSettings();
        for (int i = 0; i < 500; i++) {
            for (Effect e : EventRewards.award(EventType.PRANK_BLOCK, s, rnd)) assertFalse(shipped.commandsFor(e).isEmpty(), e.toString());
            for (Effect e : EventRewards.punish(EventType.PRANK, s, rnd)) assertFalse(shipped.commandsFor(e).isEmpty(), e.toString());
        }
    }
}

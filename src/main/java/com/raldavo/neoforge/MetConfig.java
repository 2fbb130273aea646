/*
 * Builds one server-wide NeoForge config spec in a static initializer and provides a Store that
 * copies values between that spec and an in-memory EventSettings. The spec has an events section
 * with one subsection per EventType, each holding an active flag and a chance, followed by award
 * and prank sections. Store.save pushes the in-memory settings into the spec values and writes the
 * file. Store.reload copies the loaded values back into the settings. Both do nothing until the
 * spec reports it is loaded, so until then the settings keep their in-memory values.
 */
package com.raldavo.neoforge;

import com.raldavo.core.event.EventSettings;
import com.raldavo.core.event.EventSettingsStore;
import com.raldavo.core.event.EventType;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server-wide game rules: which behaviors trigger a quiz, each event's probability,
 * and award / punishment / prank settings.
 */
public final class MetConfig {
    private MetConfig() {}

    /**
     * Bounds for the prank interval entries. Min and max are checked separately, so minSeconds may
     * exceed maxSeconds; prankRange in MetEvents puts the pair in order before it is used.
     */
    private static final int PRANK_MIN_FLOOR = 20;
    private static final int PRANK_MIN_CEIL = 800;
    private static final int PRANK_MAX_FLOOR = 20;
    private static final int PRANK_MAX_CEIL = 2000;

    private static final ModConfigSpec.Builder B = new ModConfigSpec.Builder();

    /**
     * The static initializer's loop fills this for every EventType, so the get calls in Store
     * never return null.
     */
    private static final Map<EventType, ModConfigSpec.ConfigValue<Boolean>> ACTIVE = new EnumMap<>(EventType.class);
    private static final Map<EventType, ModConfigSpec.ConfigValue<Integer>> CHANCE = new EnumMap<>(EventType.class);

    static {
        B.comment("事件触发背单词：哪些行为会触发考试，以及触发概率。",
                        "这些设置对整个服务器生效（与原数据包一致），不是每个玩家一份。")
         .translation("mineentest.configuration.events")
         .push("events");

        // Each push needs the matching pop at the end of the loop body; without it, later entries
        // would nest under the previous event's section.
        for (EventType t : EventType.values()) {
            // Locale.ROOT keeps the lowercased key the same under every system locale, so config
            // paths and translation keys stay stable.
            String key = t.name().toLowerCase(java.util.Locale.ROOT);
            B.comment(t.label + "：" + t.condition)
             .translation("mineentest.configuration.events." + key)
             .push(key);
            ACTIVE.put(t, B.comment("是否启用。" + t.label + " 默认"
                            + (t.defaultActive ? "开启" : "关闭") + "。")
                    .translation("mineentest.configuration.events." + key + ".active")
                    .define("active", t.defaultActive));
            // A chance entry is defined even for events that have no chance gate. For those
            // events, the comment text tells users that editing the value has no effect.
            CHANCE.put(t, B.comment("触发概率（%）。默认 " + t.defaultChance + "。"
                            + (t.hasChance ? "" : "原数据包未给该事件概率门，改这里不会生效。"))
                    .translation("mineentest.configuration.events." + key + ".chance")
                    .defineInRange("chance", t.defaultChance,
                            EventSettings.PERCENT_MIN, EventSettings.PERCENT_MAX, Integer.class));
            B.pop();
        }
        B.pop();

        B.comment("奖励与惩罚")
         .translation("mineentest.configuration.award")
         .push("award");
        AWARD = B.comment("答对是否发放奖励。对应原数据包的「答题奖励」。")
                .translation("mineentest.configuration.award.enabled")
                .define("enabled", true);
        PUNISH = B.comment("答错是否发放惩罚。对应原数据包的「错题惩罚」。")
                  .translation("mineentest.configuration.award.punishEnabled")
                  .define("punishEnabled", true);
        B.pop();

        B.comment("恶作剧")
         .translation("mineentest.configuration.prank")
         .push("prank");
        PRANK_HOSTILE = B.comment("恶作剧模式：奖励有 50% 概率变成惩罚。对应原数据包的 #cet_prank_mMode。")
                .translation("mineentest.configuration.prank.hostileMode")
                .define("hostileMode", true);
        PRANK_MIN = B.comment("恶作剧最小间隔（秒）。")
                .translation("mineentest.configuration.prank.minSeconds")
                .defineInRange("minSeconds", EventSettings.DEFAULT_PRANK_MIN_SECONDS,
                        PRANK_MIN_FLOOR, PRANK_MIN_CEIL, Integer.class);
        PRANK_MAX = B.comment("恶作剧最大间隔（秒）。")
                .translation("mineentest.configuration.prank.maxSeconds")
                .defineInRange("maxSeconds", EventSettings.DEFAULT_PRANK_MAX_SECONDS,
                        PRANK_MAX_FLOOR, PRANK_MAX_CEIL, Integer.class);
        PRANK_BLOCK = B.comment("绑定为「恶作剧方块」的方块 id，如 minecraft:crafting_table。留空表示未绑定。")
                .translation("mineentest.configuration.prank.block")
                .define("block", "");
        B.pop();

        // SPEC is assigned only after every section has been popped. The blank final fields
        // declared below are all set earlier in this block.
        SPEC = B.build();
    }

    private static final ModConfigSpec.ConfigValue<Boolean> AWARD;
    private static final ModConfigSpec.ConfigValue<Boolean> PUNISH;
    private static final ModConfigSpec.ConfigValue<Boolean> PRANK_HOSTILE;
    private static final ModConfigSpec.ConfigValue<Integer> PRANK_MIN;
    private static final ModConfigSpec.ConfigValue<Integer> PRANK_MAX;
    private static final ModConfigSpec.ConfigValue<String> PRANK_BLOCK;

    public static final ModConfigSpec SPEC;

    /** Bridges the shared event settings to the config spec. */
    public static final class Store implements EventSettingsStore {
        /**
         * The single instance that save reads from and reload writes into; other code reaches it
         * through settings().
         */
        private final EventSettings settings = new EventSettings();
        private boolean warnedNotLoaded;

        @Override public EventSettings settings() { return settings; }

        /** Writes the current settings into the config file; does nothing while the spec is not loaded. */
        @Override public void save() {
            // While the config is not loaded, nothing is written, so any changes stay only in
            // memory.
            if (!SPEC.isLoaded()) {
                return;
            }
            for (EventType t : EventType.values()) {
                ACTIVE.get(t).set(settings.isActive(t));
                CHANCE.get(t).set(settings.chance(t));
            }
            AWARD.set(settings.awardEnabled);
            PUNISH.set(settings.punishEnabled);
            PRANK_HOSTILE.set(settings.prankMayTurnHostile);
            PRANK_MIN.set(settings.prankMinSeconds);
            PRANK_MAX.set(settings.prankMaxSeconds);
            // A null block id is stored as an empty string, and reload turns it back into null.
            PRANK_BLOCK.set(settings.prankBlock == null ? "" : settings.prankBlock);
            // Writes the file once, after every entry has been set.
            SPEC.save();
        }

        /** Re-reads the settings from the loaded config; a blank block id means unbound. */
        @Override public void reload() {
            if (!SPEC.isLoaded()) return;
            for (EventType t : EventType.values()) {
                settings.setActive(t, ACTIVE.get(t).get());
                settings.setChance(t, CHANCE.get(t).get());
            }
            settings.awardEnabled = AWARD.get();
            settings.punishEnabled = PUNISH.get();
            settings.prankMayTurnHostile = PRANK_HOSTILE.get();
            settings.prankMinSeconds = PRANK_MIN.get();
            settings.prankMaxSeconds = PRANK_MAX.get();
            String block = PRANK_BLOCK.get();
            // Trims the id, so " minecraft:crafting_table " becomes "minecraft:crafting_table". An
            // empty or all-space value becomes null, which means no block is bound.
            settings.prankBlock = (block == null || block.trim().isEmpty()) ? null : block.trim();
        }
    }
}

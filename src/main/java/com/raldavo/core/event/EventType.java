/*
 * Lists the configurable events, and each constant carries a display label, its default switch and
 * percent chance, whether chance gating applies, and texts for the condition, award and
 * punishment. EventSettings seeds its maps from these defaults, and EventTrigger checks hasChance,
 * so an ungated type's chance has no effect on firing. code and byCode map to and from the
 * ordinal, and gated filters the constants on hasChance.
 */
package com.raldavo.core.event;

import java.util.ArrayList;
import java.util.List;

/**
 * 可配置的事件类型：名称、默认开关与概率，以及设置页展示的描述文本。
 */
public enum EventType {

    /**
     * Only DEAL_DAMAGE and JUMP pass true for hasChance, so gated() returns exactly these two, in
     * declaration order.
     */
    DEAL_DAMAGE("造成伤害", true, 50, true,
            "造成伤害时概率触发", "获得6秒力量1", "受到5点真实伤害"),

    SLEEP("睡前背诵", true, 100, false,
            "尝试睡觉时触发", "无", "生成一只幻翼"),

    JUMP("跳跃", true, 2, true,
            "尝试跳跃时触发；在液体中不会触发", "无", "飞起来！"),

    MINE_DIAMOND("开采钻石", true, 100, false,
            "开采钻石时触发", "50%概率额外掉落1个钻石",
            "不掉落钻石。同时，铁镐及以下等级的镐子会被破坏"),

    ENCHANT("附魔", true, 100, false,
            "给物品附魔时触发", "返还2级经验值", "附魔台会爆炸"),

    MOB_KILL("击杀生物", false, 100, false,
            "击杀生物时触发", "给予6秒抗性提升2", "受到5点真实伤害"),

    EAT("饭前背诵", true, 100, false,
            "回复饱食度时触发（这会导致你复活时也会触发）",
            "额外回复4点饱食度", "减少6点饱食度"),

    TALK_TO_VILLAGER("英国村民", true, 100, false,
            "村民会考你一个问题，以确保你能与其正常交谈",
            "无", "你会受到村民的攻击"),

    TRADE("村民交易", false, 100, false,
            "英语好的人能获得折扣", "返还1个绿宝石", "额外扣除3个绿宝石"),

    MILK("乳糖不耐受", true, 100, false,
            "喝牛奶时触发", "获得至多5种正面效果", "获得至多7种负面效果"),

    PRANK("恶作剧", false, 100, false,
            "每过一段时间触发（单次恶作剧可以通过书+铁粒合成单词书触发）",
            "一个随机的奖励", "一个随机的惩罚"),

    PRANK_BLOCK("恶作剧方块", false, 100, false,
            "开采你绑定的恶作剧方块时触发",
            "一个随机的奖励", "一个随机的惩罚");

    public final String label;
    public final boolean defaultActive;
    public final int defaultChance;

    /** 是否受概率门控。 */
    public final boolean hasChance;

    /** 触发条件描述。 */
    public final String condition;

    /** 奖励描述。 */
    public final String award;

    /** 惩罚描述。 */
    public final String punish;

    EventType(String label, boolean defaultActive, int defaultChance, boolean hasChance,
              String condition, String award, String punish) {
        this.label = label;
        this.defaultActive = defaultActive;
        this.defaultChance = defaultChance;
        this.hasChance = hasChance;
        this.condition = condition;
        this.award = award;
        this.punish = punish;
    }

    /** 事件编号（= ordinal）。 */
    public int code() {
        // The code follows declaration order, so inserting or reordering constants changes the
        // codes of the later ones. byCode would then map a stored number to a different type.
        return ordinal();
    }

    public static EventType byCode(int code) {
        EventType[] all = values();
        // Any code outside 0 to values().length - 1 returns null instead of throwing; with the
        // twelve constants here, -1 and 12 both give null.
        return (code < 0 || code >= all.length) ? null : all[code];
    }

    /** 受概率门控的事件。 */
    public static EventType[] gated() {
        List<EventType> out = new ArrayList<>();
        for (EventType t : values()) {
            if (t.hasChance) out.add(t);
        }
        return out.toArray(new EventType[0]);
    }
}

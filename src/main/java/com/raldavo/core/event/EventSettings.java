/*
 * Holds the per-event switches and percent chances in two EnumMaps keyed by EventType, alongside
 * public fields for the global award and punish switches and the prank settings. The constructor
 * runs resetToDefaults, so each EventType starts with its own defaultActive and defaultChance
 * entry. EventTrigger reads isActive and chance to decide whether an event fires, and
 * rollPrankDelay turns the prank second range into a random delay. copy and copyFrom move every
 * field across, filling this object's own maps rather than sharing the source's.
 */
package com.raldavo.core.event;

import com.raldavo.core.util.Nums;

import java.util.EnumMap;
import java.util.Map;
import java.util.Random;

/**
 * 事件设置：每个事件的开关、概率，以及奖励/惩罚的全局开关和恶作剧参数。
 */
public final class EventSettings {

    // ---- 恶作剧间隔（秒）的默认值与上下限，以及概率百分比的范围 ----
    public static final int DEFAULT_PRANK_MIN_SECONDS = 180;
    public static final int DEFAULT_PRANK_MAX_SECONDS = 1000;
    public static final int PRANK_MIN_FLOOR = 20;
    public static final int PRANK_MIN_CEIL = 800;
    public static final int PRANK_MAX_FLOOR = 20;
    public static final int PRANK_MAX_CEIL = 2000;
    public static final int PERCENT_MIN = 0;
    public static final int PERCENT_MAX = 100;

    /**
     * resetToDefaults fills both maps for every type, but the getters still treat a missing entry
     * as off, or as the type's default chance.
     */
    private final Map<EventType, Boolean> active = new EnumMap<>(EventType.class);
    private final Map<EventType, Integer> chance = new EnumMap<>(EventType.class);

    /** 奖励总开关。 */
    public boolean awardEnabled = true;
    /** 惩罚总开关。 */
    public boolean punishEnabled = true;

    /** 恶作剧是否允许转为敌对。 */
    public boolean prankMayTurnHostile = true;

    /** 恶作剧触发间隔的随机区间（秒），由 {@link #rollPrankDelay} 使用。 */
    public int prankMinSeconds = DEFAULT_PRANK_MIN_SECONDS;
    public int prankMaxSeconds = DEFAULT_PRANK_MAX_SECONDS;

    /** 绑定的恶作剧方块 id；null 表示未设置。 */
    public String prankBlock;

    public EventSettings() {
        resetToDefaults();
    }

    /** 恢复默认：按 EventType 的默认值填充开关与概率，并重置全局开关与恶作剧参数。 */
    public void resetToDefaults() {
        active.clear();
        chance.clear();
        for (EventType t : EventType.values()) {
            active.put(t, t.defaultActive);
            chance.put(t, t.defaultChance);
        }
        awardEnabled = true;
        punishEnabled = true;
        prankMayTurnHostile = true;
        prankMinSeconds = DEFAULT_PRANK_MIN_SECONDS;
        prankMaxSeconds = DEFAULT_PRANK_MAX_SECONDS;
        prankBlock = null;
    }

    /** 在 min~max 区间内随机一个秒数（至少为 1；min 与 max 顺序颠倒时自动交换）。 */
    public int rollPrankDelay(Random rnd) {
        // lo is the smaller bound but at least 1, and hi is the larger bound but never below lo. A
        // reversed range therefore still works, and hi - lo + 1 stays positive without overflow.
        // Example: 180 and 1000 give nextInt(821), so the result is 180 to 1000 inclusive; 500 and
        // 200 give 200 to 500; 0 and 0 give 1 with no draw.
        int lo = Math.max(1, Math.min(this.prankMinSeconds, this.prankMaxSeconds));
        int hi = Math.max(lo, Math.max(this.prankMinSeconds, this.prankMaxSeconds));
        return lo + (hi > lo ? rnd.nextInt(hi - lo + 1) : 0);
    }

    public boolean isActive(EventType type) {
        Boolean b = active.get(type);
        return b != null && b;
    }

    public void setActive(EventType type, boolean on) {
        active.put(type, on);
    }

    /** 0~100。未设置时返回该事件的默认概率。 */
    public int chance(EventType type) {
        Integer c = chance.get(type);
        return c == null ? type.defaultChance : c;
    }

    public void setChance(EventType type, int percent) {
        // Each value stored here first goes through clamp with the PERCENT_MIN and PERCENT_MAX
        // bounds.
        chance.put(type, clamp(percent, PERCENT_MIN, PERCENT_MAX));
    }

    /** 打开全部事件开关（概率不变）。 */
    public void enableAll() {
        for (EventType t : EventType.values()) setActive(t, true);
    }

    /** 关闭全部开关（概率保留以便重新打开时沿用）。 */
    public void disableAll() {
        for (EventType t : EventType.values()) setActive(t, false);
    }

    /** 是否还有任何事件处于启用状态。 */
    public boolean anyActive() {
        for (EventType t : EventType.values()) if (isActive(t)) return true;
        return false;
    }

    /** 启用中的事件数。 */
    public int activeCount() {
        int n = 0;
        for (EventType t : EventType.values()) if (isActive(t)) n++;
        return n;
    }

    public EventSettings copy() {
        // The new instance already holds defaults from its constructor, and putAll then overwrites
        // each key present in this object.
        EventSettings c = new EventSettings();
        c.active.putAll(this.active);
        c.chance.putAll(this.chance);
        c.awardEnabled = this.awardEnabled;
        c.punishEnabled = this.punishEnabled;
        c.prankMayTurnHostile = this.prankMayTurnHostile;
        c.prankMinSeconds = this.prankMinSeconds;
        c.prankMaxSeconds = this.prankMaxSeconds;
        c.prankBlock = this.prankBlock;
        return c;
    }

    public void copyFrom(EventSettings other) {
        // Clearing first makes both maps match the other's exactly, so a key the other lacks is
        // dropped instead of keeping a stale value.
        this.active.clear();
        this.active.putAll(other.active);
        this.chance.clear();
        this.chance.putAll(other.chance);
        this.awardEnabled = other.awardEnabled;
        this.punishEnabled = other.punishEnabled;
        this.prankMayTurnHostile = other.prankMayTurnHostile;
        this.prankMinSeconds = other.prankMinSeconds;
        this.prankMaxSeconds = other.prankMaxSeconds;
        this.prankBlock = other.prankBlock;
    }

    private static int clamp(int v, int lo, int hi) {
        return Nums.clamp(v, lo, hi);
    }

}

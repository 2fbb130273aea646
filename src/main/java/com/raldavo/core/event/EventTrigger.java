/*
 * Combines an event's switch and chance into one yes/no answer: null arguments or an inactive type
 * never fire, and an active type without chance gating always fires.
 */
package com.raldavo.core.event;

import java.util.Random;

/**
 * 事件触发判定：把「开关 + 概率」收敛到一处。
 */
public final class EventTrigger {

    private EventTrigger() {
    }

    /**
     * 该事件是否应触发？开关 + 概率一次判定。
     */
    public static boolean shouldFire(EventType type, EventSettings settings, Random rnd) {
        if (type == null || settings == null || !settings.isActive(type)) return false;
        if (!type.hasChance) return true;          // 无概率门控：开了就必触发
        int chance = settings.chance(type);
        if (chance >= EventSettings.PERCENT_MAX) return true;
        if (chance <= EventSettings.PERCENT_MIN) return false;
        // nextInt(100) gives 0 to 99, so a chance of 2 fires only on 0 or 1; chances of 0 and 100
        // are settled above without drawing.
        return rnd.nextInt(100) < chance;
    }
}

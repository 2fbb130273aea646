package com.raldavo.core.event;

/**
 * 事件设置的持有与持久化接口。
 */
public interface EventSettingsStore {

    /** 当前设置（读写直接作用于它）。 */
    EventSettings settings();

    /** 持久化当前设置。 */
    void save();

    /** 从持久化状态重新装载设置。 */
    void reload();
}

/*
 * Holds a single EventSettings and hands back that same object from settings(), so callers' edits
 * apply to it directly. save and reload do nothing, so changes last only as long as this instance.
 */
package com.raldavo.core.event;

/**
 * 仅在内存中持有的事件设置实现，不做持久化。
 */
public final class MemoryEventSettingsStore implements EventSettingsStore {

    private final EventSettings settings;

    public MemoryEventSettingsStore() {
        this(new EventSettings());
    }

    public MemoryEventSettingsStore(EventSettings settings) {
        this.settings = settings;
    }

    @Override
    public EventSettings settings() {
        return settings;
    }

    @Override
    public void save() {
        // no-op：不落盘
    }

    @Override
    public void reload() {
        // no-op：没有可重新装载的外部状态
    }
}

// Stand-in for Minecraft, which cannot be had here: a registry of game objects by id.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> entries = new LinkedHashMap<>();

    public T register(Identifier id, T value) {
        entries.put(id, value);
        return value;
    }

    /** The entry under {@code id}, empty when none is registered. */
    public Optional<Holder<T>> get(Identifier id) {
        T value = entries.get(id);
        return value == null ? Optional.empty() : Optional.of(Holder.direct(value));
    }
}

// Stand-in for Brigadier (com.mojang:brigadier), which cannot be had here: the source and parsed arguments.
package com.mojang.brigadier.context;

import java.util.Map;

/** The source of a command and the arguments parsed for it. */
public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = Map.copyOf(arguments);
    }

    public S getSource() {
        return source;
    }

    /** Returns the argument parsed under {@code name}, cast to {@code type}. */
    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("no argument " + name + " was parsed");
        }
        return type.cast(value);
    }
}

// Stand-in for Minecraft, which cannot be had here: a registry entry holding a value.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) { return () -> value; }
}

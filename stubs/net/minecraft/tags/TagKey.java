// Stand-in for Minecraft, which cannot be had here: a tag: a named set of game objects.
package net.minecraft.tags;

import java.util.Set;

public record TagKey<T>(String name, Set<T> members) {}

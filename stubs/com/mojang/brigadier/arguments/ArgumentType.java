// Stand-in for Brigadier (com.mojang:brigadier), which cannot be had here: the argument parser.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Turns one input token into a value. */
public interface ArgumentType<T> {
    T parse(String token) throws CommandSyntaxException;
}

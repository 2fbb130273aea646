// Stand-in for Brigadier (com.mojang:brigadier), which cannot be had here: the integer argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** An integer argument, optionally bounded. */
public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer() {
        return integer(Integer.MIN_VALUE);
    }

    public static IntegerArgumentType integer(int min) {
        return integer(min, Integer.MAX_VALUE);
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    /**
     * This takes one whole token and throws its own message texts, while Brigadier parses from a
     * StringReader and uses its built-in integer-range exceptions.
     */
    @Override
    public Integer parse(String token) throws CommandSyntaxException {
        int value;
        try {
            value = Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("not a whole number: " + token);
        }
        if (value < min) {
            throw new CommandSyntaxException("expected at least " + min + ", got " + value);
        }
        if (value > max) {
            throw new CommandSyntaxException("expected at most " + max + ", got " + value);
        }
        return value;
    }
}

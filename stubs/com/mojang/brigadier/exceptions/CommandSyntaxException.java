// Stand-in for Brigadier (com.mojang:brigadier), which cannot be had here: the parse/run error.
package com.mojang.brigadier.exceptions;

/** Thrown when a command cannot be parsed or run. */
public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    public CommandSyntaxException(String message) {
        super(message);
    }
}

// Stand-in for Brigadier (com.mojang:brigadier), which cannot be had here: the command dispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Holds the registered command trees and runs input against them. */
public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    /** Adds a root command; a command with the same literal is replaced. */
    public void register(LiteralArgumentBuilder<S> command) {
        // A second root with the same literal replaces the first here, while Brigadier merges the
        // new node's command and children into the existing one.
        roots.put(command.getLiteral(), command);
    }

    /** Parses {@code input} (split on spaces, no leading '/') and runs the matching command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        List<String> tokens = new ArrayList<>();
        // Splitting on runs of spaces ignores quoting, unlike Brigadier's StringReader.
        for (String token : input.split(" +")) {
            if (!token.isEmpty()) {
                tokens.add(token);
            }
        }
        if (tokens.isEmpty()) {
            // The error texts are plain strings here, not Brigadier's built-in exception types and
            // messages.
            throw new CommandSyntaxException("incomplete command");
        }
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = roots.get(tokens.get(0));
        if (node == null || !node.getRequirement().test(source)) {
            throw new CommandSyntaxException("no such command: " + tokens.get(0));
        }
        for (int i = 1; i < tokens.size(); i++) {
            node = next(node, tokens.get(i), source, arguments);
        }
        Command<S> command = node.getCommand();
        if (command == null) {
            throw new CommandSyntaxException("incomplete command");
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    /** Picks the child of {@code node} matching {@code token}, literals first. */
    private ArgumentBuilder<S, ?> next(ArgumentBuilder<S, ?> node, String token, S source,
            Map<String, Object> arguments) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> visible = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (child.getRequirement().test(source)) {
                visible.add(child);
            }
        }
        if (visible.isEmpty()) {
            throw new CommandSyntaxException("too many arguments");
        }
        for (ArgumentBuilder<S, ?> child : visible) {
            if (child instanceof LiteralArgumentBuilder && child.match(token, arguments)) {
                return child;
            }
        }
        CommandSyntaxException error = null;
        for (ArgumentBuilder<S, ?> child : visible) {
            if (child instanceof LiteralArgumentBuilder) {
                continue;
            }
            try {
                if (child.match(token, arguments)) {
                    return child;
                }
            } catch (CommandSyntaxException e) {
                if (error == null) {
                    error = e;
                }
            }
        }
        throw error != null ? error : new CommandSyntaxException("no such command: " + token);
    }
}

// Stand-in for Brigadier (com.mojang:brigadier), which cannot be had here: the literal node.
package com.mojang.brigadier.builder;

import java.util.Map;

/** A node matching one fixed word. */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public boolean match(String token, Map<String, Object> arguments) {
        return literal.equals(token);
    }
}

/*
 * Holds a word's id, text and an unmodifiable copy of its meanings, so later changes to the
 * caller's list do not reach it; meaning(index) throws for an index outside 0 to meaningCount()-1.
 */
package com.raldavo.core.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A word with its meanings, addressed by index through {@link #meaning(int)}.
 */
public final class Word {
    public final int id;
    public final String text;
    private final List<Meaning> meanings;

    public Word(int id, String text, List<Meaning> meanings) {
        this.id = id;
        this.text = text;
        this.meanings = Collections.unmodifiableList(new ArrayList<>(meanings));
    }

    public List<Meaning> meanings() { return meanings; }
    public int meaningCount() { return meanings.size(); }
    public Meaning meaning(int index) { return meanings.get(index); }

    @Override
    public String toString() {
        // For example, "apple(2)" for two meanings.
        return text + "(" + meanings.size() + ")";
    }
}

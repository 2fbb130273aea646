package com.raldavo.core.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A fully-loaded word book: an ordered word list plus O(1) lookup by wID.
 * Immutable once built; the word list itself never changes afterwards.
 */
public final class Book {

    private final BookInfo info;
    private final List<Word> words;
    private final Map<Integer, Word> byId;

    public Book(BookInfo info, List<Word> words) {
        this.info = info;
        // Copied so later changes to the caller's list do not reach this book.
        this.words = Collections.unmodifiableList(new ArrayList<>(words));
        Map<Integer, Word> m = new HashMap<>(words.size() * 2);
        // On duplicate wIDs the later word wins for lookup, while both stay in words() and count
        // toward size().
        for (Word w : words) m.put(w.id, w);
        this.byId = Collections.unmodifiableMap(m);
    }

    public BookInfo info() { return info; }
    public int bID() { return info.bID; }
    public String name() { return info.name; }

    public List<Word> words() { return words; }
    public int size() { return words.size(); }

    public Word word(int wID) { return byId.get(wID); }
    public boolean has(int wID) { return byId.containsKey(wID); }

    /** A uniformly random word, or null if the book is empty. */
    public Word randomWord(Random rnd) {
        if (words.isEmpty()) return null;
        return words.get(rnd.nextInt(words.size()));
    }
}

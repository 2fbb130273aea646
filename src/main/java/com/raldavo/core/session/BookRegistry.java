package com.raldavo.core.session;

import com.raldavo.core.model.Book;
import com.raldavo.core.model.BookInfo;
import com.raldavo.core.model.BookLoader;
import com.raldavo.core.model.Word;
import com.raldavo.core.quiz.QuizEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The loaded, indexable set of books.
 *
 * <p>Wraps a {@code bID → Book} map (from {@link BookLoader}) plus the problems hit while loading,
 * and exposes lookups by id, in stable id order, and summaries for the book picker.
 * It is a {@link QuizEngine.BookLookup} so book ids can be resolved directly.
 *
 * <p>Not modified after construction.
 */
public final class BookRegistry implements QuizEngine.BookLookup {
    /**
     * byId and ordered hold the same books, and ordered is sorted by ascending id.
     */
    private final Map<Integer, Book> byId;
    private final List<Book> ordered;
    private final List<String> problems;

    private BookRegistry(Map<Integer, Book> byId, List<Book> ordered, List<String> problems) {
        this.byId = byId;
        this.ordered = ordered;
        this.problems = problems;
    }

    /** An empty registry. */
    public static BookRegistry empty() {
        return new BookRegistry(new LinkedHashMap<>(), new ArrayList<>(), new ArrayList<>());
    }

    /**
     * Loads every book from {@code source}, leniently: problems hit while loading are collected as
     * {@link #problems()}.
     */
    public static BookRegistry load(BookLoader.Source source) {
        List<String> problems = new ArrayList<>();
        Map<Integer, Book> map = BookLoader.loadAllLenient(source, problems);
        List<Book> ordered = new ArrayList<>();
        List<Integer> ids = new ArrayList<>(map.keySet());
        // Sorting the keys fixes the order whatever order the loader's map iterates in.
        Collections.sort(ids);
        for (Integer id : ids) ordered.add(map.get(id));
        return new BookRegistry(map, ordered, problems);
    }

    @Override
    public Book book(int bID) {
        return byId.get(bID);
    }

    /** @return whether a book with this id is loaded. */
    public boolean has(int bID) {
        return byId.containsKey(bID);
    }

    /** All books in ascending id order. */
    public List<Book> all() {
        // This is a read-only view, so callers cannot add or remove books.
        return Collections.unmodifiableList(ordered);
    }

    /** Number of loaded books. */
    public int count() {
        return ordered.size();
    }

    /** Human-readable problems encountered while loading. */
    public List<String> problems() {
        // This is a read-only view of the list collected during load.
        return Collections.unmodifiableList(problems);
    }

    /** Summaries for the book picker, in id order. */
    public List<BookInfo> infos() {
        List<BookInfo> out = new ArrayList<>(ordered.size());
        // Builds a new list on each call, in id order.
        for (Book b : ordered) out.add(b.info());
        return out;
    }

    /**
     * @return the book with this id if loaded, else the first book in id order, else null when none.
     */
    public Book bookOrFirst(int bID) {
        Book b = byId.get(bID);
        if (b != null) return b;
        // Falls back to the lowest id, so an id that isn't loaded still lands on a book.
        return ordered.isEmpty() ? null : ordered.get(0);
    }

    /** The lowest loaded id, or 0 when empty. */
    public int firstId() {
        // 0 means empty, which can't be told apart from a real book with id 0.
        return ordered.isEmpty() ? 0 : ordered.get(0).bID();
    }

    /** Total word entries across all books. */
    public int totalWords() {
        int n = 0;
        for (Book b : ordered) n += b.size();
        return n;
    }

    /** Total meanings across all books. */
    public int totalMeanings() {
        int n = 0;
        // Counts every meaning of every word, including words that have none (they add 0).
        for (Book b : ordered) for (Word w : b.words()) n += w.meaningCount();
        return n;
    }
}

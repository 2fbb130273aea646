/*
 * Turns book JSON, read through a Source, into Book objects. index.json under RESOURCE_DIR lists
 * book ids, and each id names a file <id>.json beside it. loadAll and loadAllLenient walk the
 * index and call loadBook, which reads that file and hands the text to parseBook; loadIndex reads
 * only the index's summary fields. The strict path stops at the first IOException, while the
 * lenient path records failures in an optional list and keeps going. Parsing checks Json.arr and
 * Json.obj results for null and passes defaults to Json.str and Json.intOf.
 */
package com.raldavo.core.model;

import com.raldavo.core.json.Json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads word books from abstract JSON text sources.
 */
public final class BookLoader {

    public static final String RESOURCE_DIR = "assets/mineentest/books";

    private BookLoader() {}

    /** Where book JSON comes from. Implementations throw IOException when missing. */
    public interface Source {
        String read(String path) throws IOException;
    }

    /** Reads resources from a ClassLoader at the given path. */
    public static Source classpath(ClassLoader loader) {
        // getResourceAsStream gives null for an absent resource, which becomes an IOException to
        // meet the Source contract; otherwise the whole stream is buffered and decoded as UTF-8.
        return path -> {
            try (InputStream in = loader.getResourceAsStream(path)) {
                if (in == null) throw new IOException("missing resource: " + path);
                ByteArrayOutputStream out = new ByteArrayOutputStream(65536);
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        };
    }

    public static List<Book> loadAll(Source source) throws IOException {
        Map<String, Object> index = Json.parseObject(source.read(RESOURCE_DIR + "/index.json"));
        List<Object> entries = Json.arr(index.get("books"));
        // When Json.arr yields null for 'books', the whole load fails, whereas loadIndex returns
        // an empty list in the same case.
        if (entries == null) throw new IOException("index.json has no 'books' array");
        List<Book> books = new ArrayList<>(entries.size());
        for (Object o : entries) {
            Map<String, Object> e = Json.obj(o);
            // Entries that are not objects or lack an id are skipped silently; any exception from
            // loadBook escapes and discards the books already loaded.
            if (e == null) continue;
            String id = Json.str(e, "id", null);
            if (id == null) continue;
            books.add(loadBook(source, id));
        }
        return books;
    }

    public static Book loadBook(Source source, String id) throws IOException {
        return parseBook(source.read(RESOURCE_DIR + "/" + id + ".json"));
    }

    public static Book parseBook(String text) {
        Map<String, Object> root = Json.parseObject(text);
        // A missing bID becomes -1 and a missing id becomes the empty string. A missing name falls
        // back to the id, so a file holding only id "x" yields a book named x.
        int bID = Json.intOf(root, "bID", -1);
        String id = Json.str(root, "id", "");
        String name = Json.str(root, "name", id);
        List<Object> rawWords = Json.arr(root.get("words"));
        List<Word> words = new ArrayList<>(rawWords == null ? 0 : rawWords.size());
        if (rawWords != null) {
            for (Object o : rawWords) {
                Map<String, Object> wm = Json.obj(o);
                if (wm == null) continue;
                int wID = Json.intOf(wm, "wID", -1);
                String w = Json.str(wm, "w", "");
                // A word is kept only with a non-negative wID and non-empty text: wID 0 stays,
                // while -1 or a missing wID drops it.
                if (wID < 0 || w.isEmpty()) continue;

                List<Object> rawMeanings = Json.arr(wm.get("m"));
                List<Meaning> meanings = new ArrayList<>(rawMeanings == null ? 0 : rawMeanings.size());
                if (rawMeanings != null) {
                    for (Object mo : rawMeanings) {
                        Map<String, Object> mm = Json.obj(mo);
                        if (mm == null) continue;
                        String t = Json.str(mm, "t", "");
                        // Meanings with empty text are dropped. A missing p becomes "" and a
                        // missing y becomes -1, which Pos maps to its phrase/other label.
                        if (t.isEmpty()) continue;
                        meanings.add(new Meaning(t, Json.str(mm, "p", ""), Json.intOf(mm, "y", -1)));
                    }
                }
                // A word with no surviving meanings is still added. Duplicate wIDs are not
                // filtered, so both stay in the list.
                words.add(new Word(wID, w, meanings));
            }
        }
        // Counts come from the words actually kept, so they can be lower than the figures in the
        // index.json entry.
        int meaningCount = 0;
        for (Word w : words) meaningCount += w.meaningCount();
        return new Book(new BookInfo(bID, id, name, words.size(), meaningCount), words);
    }

    /**
     * Loads every book listed in index.json, skipping ones that fail to parse
     * instead of aborting the whole load. Keyed by bID, in index order.
     *
     * @param problems optional sink for human-readable failure descriptions; may
     *                 be null
     */
    public static Map<Integer, Book> loadAllLenient(Source source, List<String> problems) {
        // LinkedHashMap keeps index order; a later book declaring the same bID replaces the
        // earlier value but keeps the original position.
        Map<Integer, Book> out = new LinkedHashMap<>();
        try {
            Map<String, Object> index = Json.parseObject(source.read(RESOURCE_DIR + "/index.json"));
            List<Object> entries = Json.arr(index.get("books"));
            if (entries == null) {
                if (problems != null) problems.add("index.json has no 'books' array");
                return out;
            }
            for (Object o : entries) {
                Map<String, Object> e = Json.obj(o);
                if (e == null) continue;
                String id = Json.str(e, "id", null);
                if (id == null) continue;
                try {
                    Book b = loadBook(source, id);
                    // Keyed by the bID the book file itself declares.
                    out.put(b.bID(), b);
                } catch (Exception ex) {
                    if (problems != null) problems.add(id + ": " + ex);
                }
            }
        } catch (Exception ex) {
            // A failure here returns the map as collected so far (empty if the index itself
            // failed) plus one "index:" problem.
            if (problems != null) problems.add("index: " + ex);
        }
        return out;
    }

    /** Index summary without loading word lists. */
    public static List<BookInfo> loadIndex(Source source) throws IOException {
        Map<String, Object> index = Json.parseObject(source.read(RESOURCE_DIR + "/index.json"));
        List<Object> entries = Json.arr(index.get("books"));
        List<BookInfo> out = new ArrayList<>();
        if (entries == null) return out;
        for (Object o : entries) {
            Map<String, Object> e = Json.obj(o);
            if (e == null) continue;
            // These counts are taken from the index's 'words' and 'meanings' keys, defaulting to
            // 0, and an entry without an id is kept with id "".
            out.add(new BookInfo(Json.intOf(e, "bID", -1),
                    Json.str(e, "id", ""), Json.str(e, "name", ""),
                    Json.intOf(e, "words", 0), Json.intOf(e, "meanings", 0)));
        }
        return out;
    }
}

package com.raldavo.core.session;

import com.raldavo.core.event.EventSettings;
import com.raldavo.core.event.EventSettingsStore;
import com.raldavo.core.event.MemoryEventSettingsStore;
import com.raldavo.core.model.Book;
import com.raldavo.core.model.Meaning;
import com.raldavo.core.model.Word;
import com.raldavo.core.progress.ErrorEntry;
import com.raldavo.core.progress.PlayerProgress;
import com.raldavo.core.progress.ProgressStore;
import com.raldavo.core.quiz.Question;
import com.raldavo.core.quiz.QuizEngine;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Owns the per-player {@link PlayerSession}s and the shared {@link ProgressStore}.
 *
 * <p>A session is created lazily on the player's first use; {@link #drop} (on player disconnect)
 * forgets it and saves the store so a reconnect picks the progress back up from the store.
 *
 * <p>Also carries the last message shown on screen.
 */
public final class SessionManager {
    private final BookRegistry books;
    private final ProgressStore store;
    private final EventSettingsStore events;
    /**
     * One session per player id. Only drop removes one.
     */
    private final Map<UUID, PlayerSession> sessions = new HashMap<>();
    private final Random rnd;

    /** The last message to show (set from outside). */
    private String lastMessage = "";

    /**
     * Builds a manager whose progress is stored in {@code progressDirectory}. Events are held in
     * memory.
     */
    public SessionManager(BookRegistry books, File progressDirectory) {
        // Unseeded, so question order differs between runs.
        this(books, new ProgressStore(progressDirectory), new MemoryEventSettingsStore(), new Random());
    }

    /** Constructor without an event store — events kept in memory. */
    public SessionManager(BookRegistry books, ProgressStore store, Random rnd) {
        this(books, store, new MemoryEventSettingsStore(), rnd);
    }

    /**
     * @param store  the shared progress store (loaded on construction)
     * @param events the shared event-settings store (reloaded on construction)
     */
    public SessionManager(BookRegistry books, ProgressStore store, EventSettingsStore events, Random rnd) {
        this.books = books;
        this.store = store;
        this.events = events;
        this.rnd = rnd;
        // The store is loaded before any session can read progress from it.
        this.store.load();
        this.events.reload();
    }

    public BookRegistry books() {
        return books;
    }

    public ProgressStore store() {
        return store;
    }

    /** @return the one shared event-settings store. */
    public EventSettingsStore events() {
        return events;
    }

    /** @return the shared event settings. */
    public EventSettings eventSettings() {
        return events.settings();
    }

    public String lastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String msg) {
        this.lastMessage = msg == null ? "" : msg;
    }

    /**
     * Returns (creating on first use) the session for a player.
     *
     * @param playerId   the stable player id
     * @param playerName the name to store on the progress record when a session is created
     * @param host       the launcher services for this player (used when the session is created)
     */
    public PlayerSession session(UUID playerId, String playerName, Host host) {
        PlayerSession s = sessions.get(playerId);
        if (s == null) {
            PlayerProgress p = store.get(playerId);
            // The name is only replaced when it is non-empty and different, so the store is marked
            // dirty only on a real change.
            if (playerName != null && !playerName.isEmpty() && !playerName.equals(p.playerName)) {
                p.playerName = playerName;
                store.markDirty();
            }
            // Each session gets its own Random seeded from the shared one. A seeded manager
            // therefore gives reproducible sessions in creation order.
            s = new PlayerSession(this, p, host, new Random(rnd.nextLong()));
            sessions.put(playerId, s);
        }
        return s;
    }

    /** @return the existing session, or null if this player has none. */
    public PlayerSession peek(UUID playerId) {
        return sessions.get(playerId);
    }

    /** Forgets a player's session and saves the store if dirty (call on disconnect). */
    public void drop(UUID playerId) {
        PlayerSession s = sessions.remove(playerId);
        // The session is released before the save below.
        if (s != null) s.release();
        // Saves even when the player had no session.
        store.saveIfDirty();
    }

    /** @return all live sessions. */
    public Collection<PlayerSession> sessions() {
        // This is a live view, so it reflects later session() and drop() calls.
        return sessions.values();
    }

    /**
     * Copies one progress object's data into another (used to apply a reloaded store record onto the
     * live in-session object). Delegates to {@link PlayerProgress#copyFrom}.
     */
    private static void copyInto(PlayerProgress from, PlayerProgress to) {
        to.copyFrom(from);
    }

    /** Marks the store dirty (call after any mutation through a session). */
    public void touch() {
        store.markDirty();
    }

    /** Re-reads the store, copying the fresh records onto every live session. */
    public void reloadStore() {
        // load() replaces the store's records, so live sessions would otherwise hold objects the
        // store no longer keeps.
        store.load();
        // Re-seed each live session's progress from the fresh copy and keep the live object in the store.
        for (Map.Entry<UUID, PlayerSession> e : sessions.entrySet()) {
            PlayerProgress live = e.getValue().progress();
            PlayerProgress fresh = store.peek(e.getKey());
            // Copies onto the live object so references held by the session stay valid. The copy
            // is skipped when there is no record or it is the same object.
            if (fresh != null && fresh != live) copyInto(fresh, live);
            // Puts the live object back so later saves write what the session changes.
            store.put(live);
        }
    }

    /** Saves the progress store if dirty. @return the store's result */
    public boolean flush() {
        return store.saveIfDirty();
    }

    /** Saves the event settings. */
    public void saveEventSettings() {
        events.save();
    }

    // ---- shared book/word resolution against the registry ----

    /** @return the book's name, or a placeholder when unloaded. */
    public String bookName(int bID) {
        Book b = books.book(bID);
        // An unloaded id 12 shows as "#12".
        return b == null ? "#" + bID : b.name();
    }

    /** @return the word entry, or null when either id doesn't resolve. */
    public Word word(int bID, int wID) {
        Book b = books.book(bID);
        return b == null ? null : b.word(wID);
    }

    /** @return the meaning addressed (clamped into range), or null when the word doesn't resolve. */
    public Meaning meaning(int bID, int wID, int mID) {
        Word w = word(bID, wID);
        if (w == null || w.meaningCount() == 0) return null;
        // The same clamp as QuizEngine: an out-of-range index picks the nearest meaning.
        return w.meaning(Math.max(0, Math.min(mID, w.meaningCount() - 1)));
    }

    /**
     * Adds an error entry, or resets the review budget of an existing one, and marks the store dirty.
     */
    public void addError(PlayerProgress p, int bID, int wID, int mID) {
        // Unlike a wrong answer in QuizEngine.answer, this leaves the wrong counter unchanged.
        ErrorEntry e = p.findError(bID, wID, mID);
        if (e == null) {
            p.errors().add(new ErrorEntry(bID, wID, mID, p.reviewTimes));
        } else {
            e.review = p.reviewTimes;
        }
        store.markDirty();
    }

    /** Builds a practice question for one specific word/meaning. */
    public Question buildSpecific(int bID, Word w, int mID) {
        Book b = books.book(bID);
        if (b == null) return null;
        // A fresh engine with reversed questions enabled, sharing the manager's Random. The
        // question is tagged ERROR_BOOK, and the store is not marked dirty.
        return new QuizEngine(rnd, true).buildFor(b, w, mID, books);
    }
}

package com.raldavo.core.progress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Everything known about one player: the selected book, review settings,
 * answer counters, per-book mastered and seen sets, the error book and the
 * personal word list.
 *
 * <p>This is a pure data holder.
 */
public final class PlayerProgress {

    /**
     * Nothing in this class clamps the public fields to these defaults and ranges. Callers must
     * enforce them.
     */
    public static final int DEFAULT_REVIEW_TIMES = 3;
    public static final int DEFAULT_REVIEW_CHANCE = 30;
    public static final int DEFAULT_BOOK = 0;
    public static final int REVIEW_TIMES_MIN = 1;
    public static final int REVIEW_TIMES_MAX = 20;
    public static final int MIN_INTERVAL_MIN = 0;
    public static final int MIN_INTERVAL_MAX = 30;

    public final UUID playerId;

    /** Last known player name. */
    public String playerName = "";
    public int selectedBook = DEFAULT_BOOK;
    public boolean autoErrorBook = true;
    public int reviewTimes = DEFAULT_REVIEW_TIMES;
    public int reviewChance = DEFAULT_REVIEW_CHANCE;
    public int minimumInterval = 0;
    public int interleavePercent = 0;

    /** Accuracy counters. */
    public int totalAnswered;
    public int totalCorrect;

    /**
     * Per-book sets are created on first mark. An absent bID reads as empty, and LinkedHashSet
     * keeps mark order.
     */
    private final Map<Integer, Set<Integer>> mastered = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> seen = new LinkedHashMap<>();
    private final List<ErrorEntry> errors = new ArrayList<>();
    private final List<MyWord> myWords = new ArrayList<>();

    public PlayerProgress(UUID playerId) {
        this.playerId = playerId;
    }

    // region mastered words

    public Set<Integer> masteredIn(int bID) {
        Set<Integer> s = mastered.get(bID);
        // The wrapper is a view, so later marks show through it.
        return s == null ? Collections.emptySet() : Collections.unmodifiableSet(s);
    }

    public int masteredCount(int bID) {
        Set<Integer> s = mastered.get(bID);
        return s == null ? 0 : s.size();
    }

    public boolean isMastered(int bID, int wID) {
        Set<Integer> s = mastered.get(bID);
        return s != null && s.contains(wID);
    }

    public void markMastered(int bID, int wID) {
        Set<Integer> s = mastered.get(bID);
        if (s == null) {
            s = new LinkedHashSet<>();
            mastered.put(bID, s);
        }
        s.add(wID);
    }

    public void clearMastered(int bID, int wID) {
        Set<Integer> s = mastered.get(bID);
        // An emptied set stays in the map, so masteredMap() can hold bIDs with no words.
        if (s != null) s.remove(wID);
    }

    public void clearMastered(int bID) {
        mastered.remove(bID);
    }

    public void clearAllMastered() {
        mastered.clear();
    }

    /** Live view across all books. */
    public Map<Integer, Set<Integer>> masteredMap() {
        // Returned directly, so changes made through it alter this player's state.
        return mastered;
    }

    // endregion

    // region learned/seen words

    public Set<Integer> seenIn(int bID) {
        Set<Integer> s = seen.get(bID);
        return s == null ? Collections.emptySet() : Collections.unmodifiableSet(s);
    }

    public int seenCount(int bID) {
        Set<Integer> s = seen.get(bID);
        return s == null ? 0 : s.size();
    }

    public boolean isSeen(int bID, int wID) {
        Set<Integer> s = seen.get(bID);
        return s != null && s.contains(wID);
    }

    public void markSeen(int bID, int wID) {
        Set<Integer> s = seen.get(bID);
        if (s == null) {
            s = new LinkedHashSet<>();
            seen.put(bID, s);
        }
        s.add(wID);
    }

    public void clearSeen(int bID) {
        seen.remove(bID);
    }

    public void clearAllSeen() {
        seen.clear();
    }

    /** Live view across all books. */
    public Map<Integer, Set<Integer>> seenMap() {
        return seen;
    }

    // endregion

    // region error book

    /** Live, ordered view of the error book. */
    public List<ErrorEntry> errors() {
        // Nothing prevents adding the same bID/wID/mID twice through this list. findError and
        // removeError act on the first match only.
        return errors;
    }

    public int errorCount() {
        return errors.size();
    }

    public int errorCountIn(int bID) {
        int n = 0;
        for (ErrorEntry e : errors) if (e.bID == bID) n++;
        return n;
    }

    public ErrorEntry findError(int bID, int wID, int mID) {
        for (ErrorEntry e : errors) {
            if (e.bID == bID && e.wID == wID && e.mID == mID) return e;
        }
        return null;
    }

    /** Error entries of one book, in stored order. */
    public List<ErrorEntry> errorsIn(int bID) {
        List<ErrorEntry> out = new ArrayList<>();
        for (ErrorEntry e : errors) if (e.bID == bID) out.add(e);
        return out;
    }

    /** @return true if an entry existed and was removed */
    public boolean removeError(int bID, int wID, int mID) {
        ErrorEntry e = findError(bID, wID, mID);
        return e != null && errors.remove(e);
    }

    /** Removes every error entry of a book; returns how many were removed. */
    public int clearErrorsIn(int bID) {
        int n = 0;
        // Walks backwards so removing by index never shifts an element not yet visited.
        for (int i = errors.size() - 1; i >= 0; i--) {
            if (errors.get(i).bID == bID) {
                errors.remove(i);
                n++;
            }
        }
        return n;
    }

    public void clearErrors() {
        errors.clear();
    }

    // endregion

    // region personal word list

    /** Live, ordered view of the personal word list. */
    public List<MyWord> myWords() {
        return myWords;
    }

    public int myWordCount() {
        return myWords.size();
    }

    public MyWord findMyWord(int bID, int wID, int mID) {
        for (MyWord w : myWords) {
            if (w.bID == bID && w.wID == wID && w.mID == mID) return w;
        }
        return null;
    }

    public boolean hasMyWord(int bID, int wID, int mID) {
        return findMyWord(bID, wID, mID) != null;
    }

    /**
     * Inserts an entry at a 0-based index (clamped to the list size).
     *
     * @return the index it landed on, or -1 if the meaning is already listed
     */
    public int addMyWord(int slot, MyWord entry) {
        // The duplicate check uses ids only, so the same meaning with another note is refused.
        if (hasMyWord(entry.bID, entry.wID, entry.mID)) return -1;
        // Example: with 3 entries, slot -5 lands on 0 and slot 99 appends at 3.
        int at = Math.max(0, Math.min(slot, myWords.size()));
        // Any addedAt the entry already had is overwritten.
        entry.addedAt = System.currentTimeMillis();
        myWords.add(at, entry);
        return at;
    }

    /**
     * Moves an existing entry to a 0-based index (clamped).
     *
     * @return the index it landed on, or -1 if not listed
     */
    public int moveMyWord(int bID, int wID, int mID, int slot) {
        MyWord w = findMyWord(bID, wID, mID);
        if (w == null) return -1;
        // Removed before clamping, so with 3 entries slot 99 lands on 2, not 3.
        myWords.remove(w);
        int at = Math.max(0, Math.min(slot, myWords.size()));
        myWords.add(at, w);
        return at;
    }

    /** @return true if an entry existed and was removed */
    public boolean removeMyWord(int bID, int wID, int mID) {
        MyWord w = findMyWord(bID, wID, mID);
        return w != null && myWords.remove(w);
    }

    public void clearMyWords() {
        myWords.clear();
    }

    // endregion

    /**
     * Overwrites this player's settings, counters and lists with {@code from}'s.
     */
    public void copyFrom(PlayerProgress from) {
        // Without this guard, clearing our lists would empty from's lists before they are read.
        if (from == this) return;
        // playerName and playerId are kept, and only settings, counters and lists are taken.
        selectedBook = from.selectedBook;
        autoErrorBook = from.autoErrorBook;
        reviewTimes = from.reviewTimes;
        reviewChance = from.reviewChance;
        minimumInterval = from.minimumInterval;
        interleavePercent = from.interleavePercent;
        totalAnswered = from.totalAnswered;
        totalCorrect = from.totalCorrect;

        clearErrors();
        // Entries are copied, so later edits to from's entries do not reach this player.
        for (ErrorEntry e : from.errors()) errors.add(e.copy());
        clearMyWords();
        for (MyWord w : from.myWords()) myWords.add(w.copy());
        clearAllMastered();
        for (Map.Entry<Integer, Set<Integer>> en : from.masteredMap().entrySet()) {
            // Rebuilt word by word into fresh sets. Empty per-book sets in from do not carry over.
            for (int wID : en.getValue()) markMastered(en.getKey(), wID);
        }
        clearAllSeen();
        for (Map.Entry<Integer, Set<Integer>> en : from.seenMap().entrySet()) {
            for (int wID : en.getValue()) markSeen(en.getKey(), wID);
        }
    }

    /** Record one graded answer into the accuracy counters. */
    public void recordAnswer(boolean correct) {
        totalAnswered++;
        if (correct) totalCorrect++;
    }

    public int accuracyPercent() {
        // Example: 2 correct of 3 gives 66.67, rounded to 67. The double product avoids int
        // overflow, and zero answers gives 0 instead of dividing by zero.
        return totalAnswered == 0 ? 0 : (int) Math.round(totalCorrect * 100.0 / totalAnswered);
    }

    public void resetCounters() {
        totalAnswered = 0;
        totalCorrect = 0;
    }
}

package com.raldavo.core.quiz;

import com.raldavo.core.model.Book;
import com.raldavo.core.model.Meaning;
import com.raldavo.core.model.Word;
import com.raldavo.core.progress.ErrorEntry;
import com.raldavo.core.progress.MyWord;
import com.raldavo.core.progress.PlayerProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Builds quiz questions and applies answers.
 *
 * <p>Distractors are drawn from the <em>same book</em> as the correct word, preferring meanings of the
 * same part-of-speech type.
 *
 * <p>Stateless apart from the {@link Random} it's handed — all persistent state lives in a
 * {@link PlayerProgress}, which is passed into {@link #next} and {@link #answer}.
 */
public final class QuizEngine {
    /** Number of choices per question (四选一). */
    public static final int OPTION_COUNT = 4;

    /** What kind of question a {@link Question} is. */
    public enum Type {
        /** Prompt = the word; options are meanings. */
        WORD_TO_MEANING,
        /** Prompt = the meaning; options are words. */
        MEANING_TO_WORD
    }

    /** Where a question comes from. */
    public enum Source {
        /** From the currently selected book. */
        BOOK,
        /** Reviewing the error book. */
        ERROR_BOOK,
        /** Drawn from the cross-book "My Word" repository. */
        MY_WORD_BOOK
    }

    /** Resolves a book id to a {@link Book}; supplied by the caller (e.g. a BookRegistry). */
    public interface BookLookup {
        /** @return the book with this id, or null if it isn't available. */
        Book book(int bID);
    }

    /**
     * Every random decision goes through this one source, so a seeded Random replays the same
     * questions for the same inputs.
     */
    private final Random rnd;
    private final boolean allowReversed;

    /**
     * @param rnd             the randomness source (seed it for deterministic tests)
     * @param allowReversed   whether to mix in meaning→word reverse-recall questions
     */
    public QuizEngine(Random rnd, boolean allowReversed) {
        this.rnd = rnd;
        this.allowReversed = allowReversed;
    }

    /**
     * Picks the next question, drawing from the best available source.
     *
     * @param progress      the player's progress
     * @param currentBook   the player's selected book (may be null)
     * @param myBookWords   the resolved cross-book repository (see {@link #resolveMyWords})
     * @param lookup        resolves book ids
     * @return a question, or null when nothing is drawable
     */
    public Question next(PlayerProgress progress, Book currentBook, List<ResolvedWord> myBookWords,
                         BookLookup lookup) {
        // The type is rolled before the source is chosen, so every source shares it. With
        // allowReversed false, the && short-circuits and no random value is used.
        Type type = allowReversed && rnd.nextBoolean() ? Type.MEANING_TO_WORD : Type.WORD_TO_MEANING;

        // 1. Cross-book "My Word" repository interleaving (probability = interleavePercent).
        if (progress.interleavePercent > 0 && !myBookWords.isEmpty()
                && rnd.nextInt(100) < progress.interleavePercent) {
            // Not empty here, because the guard above checked it.
            ResolvedWord pick = myBookWords.get(rnd.nextInt(myBookWords.size()));
            Question q = buildFrom(pick, type, Source.MY_WORD_BOOK, lookup);
            if (q != null) return q;
            // fall through to the normal flow if this one couldn't be built (e.g. too few distractors)
        }

        // Without a current book there is nothing to review, and step 3 then returns null too.
        List<ErrorEntry> errors = currentBook == null ? Collections.emptyList() : progress.errorsIn(currentBook.bID());

        // 2. Error-book review (probability = reviewChance) — only entries of the current book.
        if (!errors.isEmpty() && rnd.nextInt(100) < progress.reviewChance) {
            Question q = reviewOne(progress, currentBook, errors, type, lookup);
            if (q != null) return q;
        }

        // 3. An unseen word from the current book.
        Word w = currentBook == null || currentBook.size() == 0 ? null : pickUnseen(progress, currentBook);
        // Also reached when there is no current book. reviewOne then returns null, so next returns
        // null.
        if (w == null) {
            // book finished (or empty) → review the error book instead, if there is one
            return reviewOne(progress, currentBook, errors, type, lookup);
        }
        // A new word tests one random meaning. A word with no meanings gets 0, and buildFrom
        // rejects it.
        int mID = w.meaningCount() == 0 ? 0 : rnd.nextInt(w.meaningCount());
        return buildFrom(new ResolvedWord(currentBook, w, mID), type, Source.BOOK, lookup);
    }

    /** Picks a drawable error entry to review and rolls a question from it; null if none work. */
    private Question reviewOne(PlayerProgress progress, Book currentBook, List<ErrorEntry> errors,
                               Type type, BookLookup lookup) {
        if (errors.isEmpty() || currentBook == null) return null;
        // Shuffle a copy so we try a different entry each call but never mutate the live list.
        List<ErrorEntry> shuffled = new ArrayList<>(errors);
        // Drawn from rnd, so seeded runs try entries in a repeatable order.
        Collections.shuffle(shuffled, rnd);
        for (ErrorEntry e : shuffled) {
            Word w = currentBook.word(e.wID);
            if (w == null) continue; // stale id
            Question q = buildFrom(new ResolvedWord(currentBook, w, e.mID), type, Source.ERROR_BOOK, lookup);
            if (q != null) return q;
        }
        return null;
    }

    /** A random book word the player hasn't answered yet; null once every word has been seen. */
    private Word pickUnseen(PlayerProgress progress, Book book) {
        Set<Integer> seen = progress.seenIn(book.bID());
        // Nothing seen yet, so this skips building the remaining list.
        if (seen.isEmpty()) return book.randomWord(rnd);
        List<Word> remaining = new ArrayList<>();
        for (Word candidate : book.words()) {
            if (!seen.contains(candidate.id)) remaining.add(candidate);
        }
        // null once the seen set covers every word in the book.
        return remaining.isEmpty() ? null : remaining.get(rnd.nextInt(remaining.size()));
    }

    /**
     * Directly builds a question about one specific word.
     *
     * @return the question, or null if it can't be built (no book entry / not enough distractors)
     */
    public Question buildFor(Book book, Word word, int mID, BookLookup lookup) {
        // Words without meanings are rejected before a type is rolled, so no random value is
        // consumed.
        if (book == null || word == null || word.meaningCount() == 0) return null;
        Type type = allowReversed && rnd.nextBoolean() ? Type.MEANING_TO_WORD : Type.WORD_TO_MEANING;
        // Always tagged ERROR_BOOK, wherever the word came from.
        return buildFrom(new ResolvedWord(book, word, mID), type, Source.ERROR_BOOK, lookup);
    }

    /** Builds a question for a (book, word, meaning) triple, drawing distractors from the same book. */
    private Question buildFrom(ResolvedWord rw, Type type, Source source, BookLookup lookup) {
        if (rw == null || rw.book == null || rw.word == null || rw.word.meaningCount() == 0) return null;
        // Clamps the index: 5 on a word with 3 meanings becomes 2, and -1 becomes 0. The clamped
        // value goes into q.mID, so error entries use it.
        int mID = Math.max(0, Math.min(rw.mID, rw.word.meaningCount() - 1));
        Meaning correct = rw.word.meaning(mID);

        List<String> distractors = pickDistractors(rw, correct, type, lookup);
        // The fill loop below reads exactly three distractors, so fewer than three would make
        // get() fail.
        if (distractors.size() < OPTION_COUNT - 1) return null; // a book too small for a real quiz

        Question q = new Question();
        q.source = source;
        q.type = type;
        q.bID = rw.book.bID();
        q.wID = rw.word.id;
        q.mID = mID;
        q.word = rw.word.text;
        q.meaning = correct.text;
        q.pos = correct.pos;
        q.posType = correct.type;

        // The answer slot is drawn uniformly from 0 to 3.
        q.answerIndex = rnd.nextInt(OPTION_COUNT);
        q.options = new ArrayList<>(OPTION_COUNT);
        if (type == Type.WORD_TO_MEANING) {
            q.title = rw.word.text;
            q.correctOption = correct.text;
        } else {
            q.title = correct.text;
            q.correctOption = rw.word.text;
        }
        // Fill the three non-answer slots from the distractors, dropping the answer into its slot.
        int d = 0;
        // d ends at exactly 3, one per non-answer slot.
        for (int i = 0; i < OPTION_COUNT; i++) {
            if (i == q.answerIndex) {
                q.options.add(q.correctOption);
            } else {
                q.options.add(distractors.get(d++));
            }
        }
        return q;
    }

    /**
     * Gathers distractor option strings for a question, all from {@code rw.book}, excluding the
     * correct answer. Prefers the same part-of-speech type first.
     */
    private List<String> pickDistractors(ResolvedWord rw, Meaning correct, Type type, BookLookup lookup) {
        Book book = rw.book;
        Set<String> seen = new HashSet<>();
        // Seeding with the correct answer keeps it out of the distractors. The set also removes
        // duplicate option strings.
        seen.add(type == Type.WORD_TO_MEANING ? correct.text : rw.word.text);

        List<String> sameType = new ArrayList<>();
        List<String> otherType = new ArrayList<>();

        // Sample a bounded number of random words rather than scanning the whole book.
        int n = book.size();
        // Three draws per word, capped at 6000. A 100-word book gets 300 probes and a 5000-word
        // book gets 6000. Draws are with replacement, so some words may never be sampled.
        int probes = Math.min(n * 3, 6000);
        // Stops early once 40 same-type candidates are collected.
        for (int i = 0; i < probes && sameType.size() < 40; i++) {
            Word w = book.words().get(rnd.nextInt(n));
            // In a reversed question the word itself, or a synonym sharing the asked meaning,
            // would be a second correct option.
            if (type == Type.MEANING_TO_WORD && (w.id == rw.word.id
                    || w.meanings().stream().anyMatch(x -> x.text.equals(correct.text)))) continue; // don't offer the word itself
            for (Meaning m : w.meanings()) {
                String opt = type == Type.WORD_TO_MEANING ? m.text : w.text;
                if (seen.contains(opt)) continue;
                // The word's other meanings would also be right answers, and skipping them here
                // keeps them out of seen.
                if (type == Type.WORD_TO_MEANING && w.id == rw.word.id) continue; // exclude its own meanings
                seen.add(opt);
                // For MEANING_TO_WORD, a word's text is filed under the first of its meanings
                // reached. Its later meanings are skipped as duplicates.
                if (m.type == correct.type) {
                    sameType.add(opt);
                } else {
                    otherType.add(opt);
                }
            }
        }
        // Shuffling makes the chosen three independent of probe order.
        Collections.shuffle(sameType, rnd);
        Collections.shuffle(otherType, rnd);

        List<String> out = new ArrayList<>(OPTION_COUNT - 1);
        for (String s : sameType) {
            if (out.size() >= OPTION_COUNT - 1) break;
            out.add(s);
        }
        // Other types only top up a shortfall, and the result can still hold fewer than three.
        for (String s : otherType) {
            if (out.size() >= OPTION_COUNT - 1) break;
            out.add(s);
        }
        return out;
    }

    /**
     * Applies the result of answering {@code choice} (a 0-based slot index) to {@code q} — updating the
     * seen set, the error book, and the mastered set — and reports what happened.
     */
    public AnswerResult answer(PlayerProgress progress, Question q, int choice, BookLookup lookup) {
        AnswerResult r = new AnswerResult();
        r.correct = q.isCorrect(choice);
        progress.recordAnswer(r.correct);
        // The word counts as seen whether the answer was right or wrong.
        progress.markSeen(q.bID, q.wID);

        if (r.correct) {
            // Correct on a tested entry → tick its error counter down; at zero the word is mastered
            // and leaves the error book.
            for (ErrorEntry e : new ArrayList<>(progress.errors())) {
                if (e.bID == q.bID && e.wID == q.wID && e.mID == q.mID) {
                    e.review--;
                    // With a budget of 1, one correct answer masters the entry. Using <= also
                    // clears entries already at zero or below.
                    if (e.review <= 0) {
                        progress.errors().remove(e);
                        progress.markMastered(e.bID, e.wID);
                        r.mastered = true;
                    }
                }
            }
            // Called on every correct answer, even for words never in the error book. r.mastered
            // stays false for those.
            progress.markMastered(q.bID, q.wID);
        } else {
            // With autoErrorBook off, a wrong answer changes only the answer record and the seen
            // set.
            if (progress.autoErrorBook) {
                ErrorEntry existing = progress.findError(q.bID, q.wID, q.mID);
                if (existing == null) {
                    existing = new ErrorEntry(q.bID, q.wID, q.mID, progress.reviewTimes);
                    progress.errors().add(existing);
                    r.addedToErrorBook = true;
                } else {
                    existing.review = progress.reviewTimes; // reset progress after a new wrong answer
                }
                // Counts the miss for both new and existing entries.
                existing.wrong++;
            }
        }
        return r;
    }

    /** A word resolved together with its book — the unit the quiz draws from. */
    public static final class ResolvedWord {
        public final Book book;
        public final Word word;
        public final int mID;

        public ResolvedWord(Book book, Word word, int mID) {
            this.book = book;
            this.word = word;
            this.mID = mID;
        }

        /** The Meaning this points at (clamped into range). */
        public Meaning meaning() {
            // Uses the same clamp as buildFrom.
            return word.meaning(Math.max(0, Math.min(mID, word.meaningCount() - 1)));
        }
    }

    /**
     * Resolves every {@code MyWord} entry to a {@link ResolvedWord}, dropping any whose book or
     * word can no longer be resolved.
     */
    public static List<ResolvedWord> resolveMyWords(PlayerProgress progress, BookLookup lookup) {
        List<ResolvedWord> out = new ArrayList<>();
        for (MyWord mw : progress.myWords()) {
            Book b = lookup.book(mw.bID);
            if (b == null) continue;
            Word w = b.word(mw.wID);
            // Words without meanings are dropped here because buildFrom would reject them anyway.
            if (w == null || w.meaningCount() == 0) continue;
            out.add(new ResolvedWord(b, w, mw.mID));
        }
        return out;
    }

    /** True once every word in {@code book} has been seen AND no error entry exists for that book. */
    public static boolean isBookFinished(PlayerProgress progress, Book book) {
        // An empty or missing book never counts as finished.
        if (book == null || book.size() == 0) return false;
        // Compares the count of seen ids against the book size.
        if (progress.seenCount(book.bID()) < book.size()) return false;
        return progress.errorCountIn(book.bID()) == 0;
    }
}

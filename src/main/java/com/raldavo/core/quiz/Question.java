package com.raldavo.core.quiz;

import java.util.ArrayList;
import java.util.List;

/**
 * A generated quiz question (pure data — no UI objects).
 *
 * <p>The prompt shows {@link #title} (the word, or the meaning when the question is
 * {@link QuizEngine.Type#MEANING_TO_WORD}), and the four {@link #options} are shown with
 * {@link #correctOption} somewhere among them; {@link #answerIndex} is its slot. The identity fields
 * ({@link #bID}/{@link #wID}/{@link #mID}) tell {@link QuizEngine#answer} what was asked so the error
 * book and seen-set can be updated correctly.
 */
public final class Question {
    /** What this question is drawn from. */
    public QuizEngine.Source source;
    /** What the player is being asked. */
    public QuizEngine.Type type;

    /**
     * Set from the book's bID(), the word's id and the clamped meaning index. answer() matches
     * error entries on all three together.
     */
    public int bID;
    public int wID;
    public int mID;

    /** The primary prompt text: the word (for WORD_TO_MEANING) or the meaning (for MEANING_TO_WORD). */
    public String title = "";
    /** The word being tested. */
    public String word = "";
    /** The meaning text asked for. */
    public String meaning = "";
    /** The part-of-speech label of the meaning being tested (may be empty). */
    public String pos = "";
    /** That part of speech's type. */
    public int posType;

    /** The option strings, in display order. */
    public List<String> options = new ArrayList<>();
    /** The 0-based index of the correct option within {@link #options}. */
    public int answerIndex;
    /** The correct option string (same as {@code options.get(answerIndex)}). */
    public String correctOption = "";

    /** Returns option {@code i}, or "" if out of range. */
    public String option(int i) {
        // A negative or past-the-end index gives "" instead of throwing.
        return i >= 0 && i < options.size() ? options.get(i) : "";
    }

    /** Whether picking slot {@code i} is the correct answer. */
    public boolean isCorrect(int i) {
        // Compares slots, not strings, so any out-of-range choice counts as wrong.
        return i == answerIndex;
    }
}

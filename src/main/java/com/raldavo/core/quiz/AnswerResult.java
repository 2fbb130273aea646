package com.raldavo.core.quiz;

/** The outcome of submitting one answer. */
public final class AnswerResult {
    /**
     * true only when the chosen slot equals the question's answer slot.
     */
    public boolean correct;
    /** true when this answer cleared the word out of the error book. */
    public boolean mastered;
    /** true when a wrong answer pushed the word into the error book. */
    public boolean addedToErrorBook;

    @Override
    public String toString() {
        // Debug text only; the "added" key reports addedToErrorBook.
        return "AnswerResult{correct=" + correct + ", mastered=" + mastered + ", added=" + addedToErrorBook + "}";
    }
}

/*
 * Tests QuizEngine against small in-memory books: how it builds questions, picks distractors, and
 * feeds answers into a PlayerProgress's error book, seen and mastered marks, and accuracy. Every
 * book comes from the book helper, which gives each word one meaning built from its text. The
 * lookup resolves a book id through a fixed map and returns null for any other id. Engines use
 * seeded Random instances, so each run draws the same questions.
 */
package com.raldavo.core.quiz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raldavo.core.model.Book;
import com.raldavo.core.model.BookInfo;
import com.raldavo.core.model.Meaning;
import com.raldavo.core.model.Word;
import com.raldavo.core.progress.ErrorEntry;
import com.raldavo.core.progress.PlayerProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class QuizEngineTest {
    /**
     * Word ids are the positions 0, 1, 2 and so on. Each meaning text is "n. " plus the word plus
     * a fixed suffix, so an option string maps back to exactly one word or one meaning.
     */
    private static Book book(int bID, String... words) {
        List<Word> list = new ArrayList<>();
        for (int i = 0; i < words.length; i++) {
            list.add(new Word(i, words[i], List.of(new Meaning("n. " + words[i] + "义", "n.", 1))));
        }
        return new Book(new BookInfo(bID, "b" + bID, "Book " + bID, list.size(), list.size()), list);
    }

    private final Book fruit = book(0, "apple", "pear", "plum", "peach", "grape");
    private final Book tools = book(1, "saw", "drill", "hammer", "wrench", "chisel");
    /**
     * Only ids 0 and 1 resolve; Map.get returns null for any other id.
     */
    private final QuizEngine.BookLookup lookup = Map.of(0, fruit, 1, tools)::get;

    @Test void distractorsComeFromTheSameBook() {
        Set<String> fruitTexts = Set.of("apple", "pear", "plum", "peach", "grape", "n. apple义", "n. pear义",
                "n. plum义", "n. peach义", "n. grape义");
        QuizEngine engine = new QuizEngine(new Random(7), true);
        PlayerProgress p = new PlayerProgress(UUID.randomUUID());
        for (int i = 0; i < 20; i++) {
            // Twenty draws from seed 7 are checked against the union of the fruit words and their
            // meanings.
            Question q = engine.next(p, fruit, List.of(), lookup);
            assertEquals(4, q.options.size());
            assertTrue(fruitTexts.containsAll(q.options), q.options.toString());
            assertEquals(q.correctOption, q.options.get(q.answerIndex));
            // Copying the options into a set exposes any duplicate: four distinct strings keep the
            // size at 4.
            assertEquals(4, Set.copyOf(q.options).size());
        }
        // A three-word book leaves only two other words for the three distractors a four-option
        // question needs, so buildFor returns null. Book id 2 is also absent from the lookup.
        assertNull(engine.buildFor(book(2, "a", "b", "c"), book(2, "a", "b", "c").word(0), 0, lookup), "too few distractors");
    }

    @Test void aSynonymIsNoDistractorOfAReversedQuestion() {
        List<Word> words = new ArrayList<>(book(2, "big", "red", "blue", "green", "pink", "gray", "tan").words());
        // Word 7 has exactly the same meaning text as word 0. When the meaning is shown and words
        // are the options, "large" would be a second right answer.
        words.add(new Word(7, "large", List.of(new Meaning("n. big义", "n.", 1))));
        Book b = new Book(new BookInfo(2, "b2", "Book 2", 8, 8), words);
        QuizEngine engine = new QuizEngine(new Random(4), true);
        // The question type is drawn at random, so forty builds make a reversed question likely.
        // Null results and other types are skipped.
        for (int i = 0; i < 40; i++) {
            Question q = engine.buildFor(b, b.word(0), 0, Map.of(2, b)::get);
            if (q != null && q.type == QuizEngine.Type.MEANING_TO_WORD) assertFalse(q.options.contains("large"), q.options.toString());
        }
    }

    @Test void wrongAnswerGoesToTheErrorBook() {
        QuizEngine engine = new QuizEngine(new Random(1), false);
        PlayerProgress p = new PlayerProgress(UUID.randomUUID());
        // A new error entry copies reviewTimes as its remaining review count, as the later check
        // on e.review shows.
        p.reviewTimes = 4;
        Question q = engine.buildFor(fruit, fruit.word(2), 0, lookup);
        // With four options, (answerIndex + 1) % 4 always differs from answerIndex (index 3 gives
        // 0), so this answer is always wrong.
        AnswerResult r = engine.answer(p, q, (q.answerIndex + 1) % 4, lookup);
        assertFalse(r.correct);
        assertTrue(r.addedToErrorBook);
        // findError takes the book id, the word id and the meaning index.
        ErrorEntry e = p.findError(0, 2, 0);
        assertEquals(4, e.review);
        assertEquals(1, e.wrong);
        assertTrue(p.isSeen(0, 2));

        // With autoErrorBook off, a wrong answer (here index -1, which matches no option) leaves
        // the error book unchanged.
        p.autoErrorBook = false;
        Question other = engine.buildFor(fruit, fruit.word(3), 0, lookup);
        assertFalse(engine.answer(p, other, -1, lookup).addedToErrorBook);
        assertNull(p.findError(0, 3, 0));
    }

    @Test void errorEntryIsMasteredAfterItsReviewCount() {
        QuizEngine engine = new QuizEngine(new Random(3), true);
        PlayerProgress p = new PlayerProgress(UUID.randomUUID());
        p.reviewTimes = 2;
        Question q = engine.buildFor(fruit, fruit.word(1), 0, lookup);
        // The wrong first answer creates the entry with review 2, and each later right answer
        // counts it down.
        engine.answer(p, q, -1, lookup);

        AnswerResult first = engine.answer(p, q, q.answerIndex, lookup);
        assertTrue(first.correct);
        assertFalse(first.mastered);
        assertEquals(1, p.findError(0, 1, 0).review);

        // The second right answer brings review to zero, so the entry is dropped and the word is
        // marked mastered.
        AnswerResult second = engine.answer(p, q, q.answerIndex, lookup);
        assertTrue(second.mastered);
        assertNull(p.findError(0, 1, 0));
        assertTrue(p.isMastered(0, 1));
        // Three answers with two right give 2/3 = 66.7 %, reported as 67, so accuracyPercent
        // rounds rather than truncates.
        assertEquals(67, p.accuracyPercent());
    }
}

/*
 * Loads the word books shipped on the classpath through BookRegistry, and expects no problems and
 * exactly two books, each with a word count that matches its size. Every meaning of every word is
 * then built into a question by QuizEngine, which must have four options. Book 1 must also contain
 * every word of book 0, matched by text.
 */
package com.raldavo.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raldavo.core.quiz.Question;
import com.raldavo.core.quiz.QuizEngine;
import com.raldavo.core.session.BookRegistry;

import java.util.Random;

import org.junit.jupiter.api.Test;

/** The shipped word books. */
class BooksTest {
    @Test void everyWordAndMeaningMakesAQuestion() {
        BookRegistry books = BookRegistry.load(BookLoader.classpath(getClass().getClassLoader()));
        assertTrue(books.problems().isEmpty(), books.problems().toString());
        assertEquals(2, books.count());
        QuizEngine engine = new QuizEngine(new Random(4), true);
        for (Book b : books.all()) {
            assertEquals(b.size(), b.info().wordCount);
            for (Word w : b.words()) {
                for (int m = 0; m < w.meaningCount(); m++) {
                    // Each meaning is built four times, because the seeded Random changes the
                    // question each time.
                    for (int i = 0; i < 4; i++) {
                        Question q = engine.buildFor(b, w, m, books);
                        assertNotNull(q, b.name() + " " + w + " #" + m);
                        assertEquals(4, q.options.size());
                    }
                }
            }
        }
        for (Word w : books.book(0).words()) {
            assertTrue(books.book(1).words().stream().anyMatch(o -> o.text.equals(w.text)), "book 1 holds " + w.text);
        }
    }
}

/*
 * Types chat lines into a Game harness backed by a temporary directory, and checks the screen and
 * chat lines it reports back.
 */
package com.raldavo.neoforge;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /mineentest command tree, from the player's chat. */
class MetCommandTest {
    @Test void wordTakesThreeNonNegativeNumbers(@TempDir Path dir) throws Exception {
        try (Game g = new Game(dir)) {
            String word = g.send("/cet word 1 12 0", "screen");
            assertTrue(word.contains("[screen] 单词操作\n[screen] river\n") && word.contains("来源词书：\u00a7f进阶词汇"), word);
            String refused = g.send("esc", "/mineentest word -1 2 3", "/mineentest word 1 2", "/mineentest nope");
            assertTrue(refused.contains("[chat] \u00a7cexpected at least 0, got -1"), refused);
            assertTrue(refused.contains("[chat] \u00a7cincomplete command"), refused);
            assertTrue(refused.contains("[chat] \u00a7cno such command: nope"), refused);
            assertFalse(refused.contains("[screen] opened"), refused);
        }
    }
}

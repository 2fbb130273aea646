/*
 * Checks progress persistence: ProgressCodec export and decode keep every field of a filled-in
 * PlayerProgress, ProgressStore.load renames an unparsable file with CORRUPT_SUFFIX while keeping
 * the good ones, and importReplacing picks one record out of imported text without changing the
 * store.
 */
package com.raldavo.core.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The progress file: codec round trip, corrupt files, and import replacing. */
class ProgressTest {
    /**
     * The two ids differ only in their last digit, so a message that shows the leading "00000000"
     * fits either one.
     */
    private static final UUID ME = UUID.fromString("00000000-0000-0000-0000-00000000000a");
    private static final UUID OTHER = UUID.fromString("00000000-0000-0000-0000-00000000000b");

    /**
     * A record with every kind of data set. Mastered words 1, 2, 3, 5, 7 and 8 of book 0 are meant
     * to export as the range text "1-3,5,7,8".
     */
    private static PlayerProgress player(UUID id) {
        PlayerProgress p = new PlayerProgress(id);
        p.playerName = "Alex";
        p.reviewTimes = 5;
        p.totalAnswered = 12;
        p.totalCorrect = 9;
        for (int w : new int[]{1, 2, 3, 5, 7, 8}) p.markMastered(0, w);
        p.markSeen(1, 4);
        ErrorEntry e = new ErrorEntry(0, 4, 1, 2);
        e.wrong = 3;
        p.errors().add(e);
        MyWord mine = new MyWord(1, 9, 0);
        mine.note = "§a难词 apple";
        p.addMyWord(0, mine);
        return p;
    }

    @Test void codecRoundTripThroughJson() {
        PlayerProgress p = player(ME);
        String text = ProgressCodec.exportOne(p);
        // Besides the ranges, the non-ASCII note with its § code must appear in the text as
        // written.
        assertTrue(text.contains("\"0\": \"1-3,5,7,8\"") && text.contains("\"n\": \"§a难词 apple\"") && text.contains("\"answered\": 12"), text);

        List<PlayerProgress> back = ProgressCodec.decodeAll(text, null);
        assertEquals(1, back.size());
        PlayerProgress q = back.get(0);
        assertEquals(ME, q.playerId);
        assertEquals("Alex", q.playerName);
        assertEquals(5, q.reviewTimes);
        assertEquals(9, q.totalCorrect);
        assertEquals(Set.of(1, 2, 3, 5, 7, 8), q.masteredIn(0));
        assertTrue(q.isSeen(1, 4));
        ErrorEntry e = q.findError(0, 4, 1);
        assertEquals(2, e.review);
        assertEquals(3, e.wrong);
        MyWord w = q.findMyWord(1, 9, 0);
        assertEquals("§a难词 apple", w.note);
        assertEquals(p.myWords().get(0).addedAt, w.addedAt);
    }

    /**
     * One good save for ME and a truncated file for OTHER. Loading keeps one player, moves the
     * broken file to its CORRUPT_SUFFIX name and reports a "could not parse" problem.
     */
    @Test void malformedFileIsSetAside(@TempDir Path dir) throws Exception {
        ProgressStore good = new ProgressStore(dir.toFile());
        good.put(player(ME));
        assertTrue(good.save());
        Path broken = dir.resolve("mineentest-" + OTHER + ".json");
        Files.writeString(broken, "{ \"players\": [ ");

        ProgressStore store = new ProgressStore(dir.toFile());
        store.load();
        assertEquals(1, store.playerCount());
        assertFalse(Files.exists(broken));
        assertTrue(new File(broken + ProgressStore.CORRUPT_SUFFIX).isFile());
        assertTrue(store.problems().get(0).startsWith("could not parse"), store.problems().toString());
    }

    /**
     * With two records, the one whose id matches is picked. A single record from another account
     * is still taken, with a note naming it. Two records with no match are refused, as is an empty
     * player list, and none of these calls adds a player to the store.
     */
    @Test void importReplacingPicksTheRecord(@TempDir Path dir) {
        ProgressStore store = new ProgressStore(dir.toFile());
        String both = ProgressCodec.toJson(List.of(player(OTHER), player(ME)));

        ProgressStore.ImportResult matching = store.importReplacing(both, ME);
        assertTrue(matching.ok);
        assertEquals(ME, matching.record.playerId);

        ProgressStore.ImportResult single = store.importReplacing(ProgressCodec.exportOne(player(OTHER)), ME);
        assertTrue(single.ok && single.message.contains("来自另一个账号 00000000"), single.message);
        // The fixture has exactly one error entry.
        assertEquals(1, single.errorsAdded);

        ProgressStore.ImportResult several = store.importReplacing(both, UUID.randomUUID());
        assertFalse(several.ok);
        assertNull(several.record);
        assertTrue(several.message.contains("2 个账号"), several.message);

        assertFalse(store.importReplacing("{\"players\": []}", ME).ok);
        assertEquals(0, store.playerCount(), "the store itself is not changed");
    }
}

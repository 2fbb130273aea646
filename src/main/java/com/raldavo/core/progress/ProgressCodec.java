/*
 * Converts player progress records and event settings between in-memory objects and
 * insertion-ordered maps that JsonWriter writes as indented text and Json parses back. encodeAll
 * and exportOne wrap encode's output in a root carrying the format marker, version and export
 * time. decodeAll reverses this, accepts either that root or a bare record, and passes each record
 * to decode, which clamps numeric settings and drops invalid list entries. Mastered and seen id
 * sets are written as range strings through encodeRanges, and decodeIdMap also accepts plain
 * arrays. encodeEventSettings packs active event types into a bitmask keyed by each type's code
 * and returns null when everything matches a freshly constructed EventSettings.
 */
package com.raldavo.core.progress;

import com.raldavo.core.event.EventSettings;
import com.raldavo.core.event.EventType;
import com.raldavo.core.json.Json;
import com.raldavo.core.json.JsonWriter;
import com.raldavo.core.util.Nums;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Serialises {@link PlayerProgress} (and {@link EventSettings}) to and from
 * the same JSON dialect the rest of the project uses ({@link Json} /
 * {@link JsonWriter}), so the output is a plain, human-editable text file.
 *
 * <h3>File layout</h3>
 * <pre>
 * {
 *   "format": "mineentest-progress",
 *   "version": 1,
 *   "exportedAt": 1798848000000,
 *   "players": [
 *     {
 *       "uuid": "...", "name": "...",
 *       "book": 0, "autoErrorBook": true,
 *       "reviewTimes": 3, "reviewChance": 30, "minimumInterval": 0, "interleave": 0,
 *       "answered": 12, "correct": 9,
 *       "mastered": { "0": "1-20,35", "1": "3,7-9" },
 *       "seen":     { "0": "1-40" },
 *       "errors":  [ {"b":0,"w":4,"m":0,"r":3,"x":2} , ... ],
 *       "myWords": [ {"b":0,"w":9,"m":0,"n":"note","t":1798848000000} , ... ]
 *     }
 *   ]
 * }
 * </pre>
 *
 * <p>Id lists inside each book are stored as compressed ranges ("1-20,35") to
 * keep the file small and human-readable even with large word ranges.
 *
 * <p>Every field of a player record except the uuid is optional, and unknown
 * fields are ignored when decoding.</p>
 */
public final class ProgressCodec {

    /**
     * Every wrapped export carries these two values; decodeAll only adds a warning when the marker
     * differs or the version is higher, and still decodes the players.
     */
    public static final String FORMAT = "mineentest-progress";
    public static final int VERSION = 1;

    /**
     * All members are static, so the class is never instantiated.
     */
    private ProgressCodec() {}

    // =========================================================================
    // PlayerProgress -> JSON object
    // =========================================================================

    /** Encode one player record to a JSON-friendly map. */
    public static Map<String, Object> encode(PlayerProgress p) {
        // LinkedHashMap keeps insertion order, so the written JSON lists the fields in the order
        // they are put here.
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("uuid", p.playerId.toString());
        // A null name is written as an empty string, and decode also reads a missing name as "",
        // so null never comes back from a round trip.
        o.put("name", p.playerName == null ? "" : p.playerName);
        o.put("book", p.selectedBook);
        o.put("autoErrorBook", p.autoErrorBook);

        o.put("reviewTimes", p.reviewTimes);
        o.put("reviewChance", p.reviewChance);
        o.put("minimumInterval", p.minimumInterval);
        o.put("interleave", p.interleavePercent);

        o.put("answered", p.totalAnswered);
        o.put("correct", p.totalCorrect);

        // Books whose id set is empty are skipped, and the whole key is left out when no book has
        // ids; for example {0:{1,2,3}, 1:{}} becomes "mastered":{"0":"1-3"}.
        Map<String, Object> mastered = new LinkedHashMap<>();
        for (Map.Entry<Integer, Set<Integer>> e : p.masteredMap().entrySet()) {
            if (e.getValue().isEmpty()) continue;
            mastered.put(String.valueOf(e.getKey()), encodeRanges(e.getValue()));
        }
        if (!mastered.isEmpty()) o.put("mastered", mastered);

        Map<String, Object> seen = new LinkedHashMap<>();
        for (Map.Entry<Integer, Set<Integer>> e : p.seenMap().entrySet()) {
            if (e.getValue().isEmpty()) continue;
            seen.put(String.valueOf(e.getKey()), encodeRanges(e.getValue()));
        }
        if (!seen.isEmpty()) o.put("seen", seen);

        if (!p.errors().isEmpty()) {
            List<Object> errs = new ArrayList<>(p.errors().size());
            for (ErrorEntry e : p.errors()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("b", e.bID);
                m.put("w", e.wID);
                m.put("m", e.mID);
                m.put("r", e.review);
                // "x" is omitted when wrong is 0; decode restores a missing "x" as 0, so the value
                // survives the round trip.
                if (e.wrong != 0) m.put("x", e.wrong);
                errs.add(m);
            }
            o.put("errors", errs);
        }
        if (!p.myWords().isEmpty()) {
            List<Object> mine = new ArrayList<>(p.myWords().size());
            for (MyWord w : p.myWords()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("b", w.bID);
                m.put("w", w.wID);
                m.put("m", w.mID);
                // An empty or null note and a zero timestamp are left out; decode turns them back
                // into "" and 0L, so a null note returns as "".
                if (w.note != null && !w.note.isEmpty()) m.put("n", w.note);
                if (w.addedAt != 0L) m.put("t", w.addedAt);
                mine.add(m);
            }
            o.put("myWords", mine);
        }
        return o;
    }

    /** Encode an {@link EventSettings} block, or {@code null} if it is all-default. */
    public static Map<String, Object> encodeEventSettings(EventSettings s) {
        // Bit number t.code() is set for each active type; for example, if only codes 0 and 2 are
        // active, the mask is 1 + 4 = 5.
        int mask = 0;
        Map<String, Object> chances = new LinkedHashMap<>();
        for (EventType t : EventType.values()) {
            if (s.isActive(t)) mask |= (1 << t.code());
            // Only chances that differ from the type's defaultChance are kept, keyed by the code
            // written as a string.
            if (s.chance(t) != t.defaultChance) chances.put(String.valueOf(t.code()), s.chance(t));
        }
        // The settings count as default only if they match a new EventSettings and prankBlock is
        // null. An empty prankBlock therefore makes the block non-default, yet no prankBlock key
        // is written for it below.
        EventSettings d = new EventSettings();
        boolean defaults = mask == defaultEventMask() && chances.isEmpty()
                && s.awardEnabled == d.awardEnabled && s.punishEnabled == d.punishEnabled
                && s.prankMayTurnHostile == d.prankMayTurnHostile
                && s.prankMinSeconds == d.prankMinSeconds && s.prankMaxSeconds == d.prankMaxSeconds
                && s.prankBlock == null;
        if (defaults) return null;

        Map<String, Object> ev = new LinkedHashMap<>();
        // "act" is always present in a non-null block, so decodeEventSettings will reset every
        // active flag from it.
        ev.put("act", mask);
        if (!chances.isEmpty()) ev.put("chance", chances);
        ev.put("award", s.awardEnabled);
        ev.put("punish", s.punishEnabled);
        ev.put("prankMode", s.prankMayTurnHostile);
        ev.put("prankMin", s.prankMinSeconds);
        ev.put("prankMax", s.prankMaxSeconds);
        if (s.prankBlock != null && !s.prankBlock.isEmpty()) ev.put("prankBlock", s.prankBlock);
        return ev;
    }

    /**
     * Builds the mask of a freshly constructed EventSettings. It serves as the default for the
     * comparison above and as the fallback passed to Json.intOf when "act" is read.
     */
    public static int defaultEventMask() {
        EventSettings d = new EventSettings();
        int mask = 0;
        for (EventType t : EventType.values()) if (d.isActive(t)) mask |= (1 << t.code());
        return mask;
    }

    /** Apply a decoded event-settings block onto {@code out} (other fields untouched). */
    @SuppressWarnings("unchecked")
    public static void decodeEventSettings(Map<String, Object> ev, EventSettings out) {
        if (ev == null) return;
        // Active flags change only when "act" is present. When it is, every event type is set from
        // the mask, so a type whose bit is clear becomes inactive.
        if (ev.get("act") != null) {
            int mask = Json.intOf(ev, "act", defaultEventMask());
            for (EventType t : EventType.values()) {
                out.setActive(t, (mask & (1 << t.code())) != 0);
            }
        }
        Map<String, Object> chances = Json.obj(ev.get("chance"));
        if (chances != null) {
            for (Map.Entry<String, Object> e : chances.entrySet()) {
                int code;
                // Keys that are not integers, and codes for which byCode returns null, are skipped
                // without changing any chance.
                try { code = Integer.parseInt(e.getKey().trim()); } catch (NumberFormatException ex) { continue; }
                EventType t = EventType.byCode(code);
                if (t != null) out.setChance(t, Json.toInt(e.getValue(), t.defaultChance));
            }
        }
        // Keys that are missing keep the current value in out, because the current value is passed
        // as the default.
        out.awardEnabled = Json.boolOf(ev, "award", out.awardEnabled);
        out.punishEnabled = Json.boolOf(ev, "punish", out.punishEnabled);
        out.prankMayTurnHostile = Json.boolOf(ev, "prankMode", out.prankMayTurnHostile);
        // The minimum is at least 1, and the maximum is at least the new minimum; for example,
        // prankMin 0 and prankMax -5 decode to 1 and 1.
        out.prankMinSeconds = Math.max(1, Json.intOf(ev, "prankMin", out.prankMinSeconds));
        out.prankMaxSeconds = Math.max(out.prankMinSeconds, Json.intOf(ev, "prankMax", out.prankMaxSeconds));
        String block = Json.str(ev, "prankBlock", null);
        // Unlike the fields above, a missing prankBlock does not keep the old value: both missing
        // and empty clear it to null.
        out.prankBlock = (block == null || block.isEmpty()) ? null : block;
    }

    // =========================================================================
    // File-level JSON
    // =========================================================================

    /** Build the whole-file map for a set of players. */
    public static Map<String, Object> encodeAll(Iterable<PlayerProgress> players) {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("format", FORMAT);
        root.put("version", VERSION);
        // This is the wall-clock time of the call, so two encodings of the same players differ in
        // this field.
        root.put("exportedAt", System.currentTimeMillis());
        List<Object> list = new ArrayList<>();
        for (PlayerProgress p : players) list.add(encode(p));
        root.put("players", list);
        return root;
    }

    /** Convenience: players → indented JSON text. */
    public static String toJson(Iterable<PlayerProgress> players) {
        return JsonWriter.write(encodeAll(players), true);
    }

    /** Decode one player record, or throw if it has no valid uuid. */
    @SuppressWarnings("unchecked")
    public static PlayerProgress decode(Map<String, Object> o) {
        // A record without a uuid fails here. A malformed uuid is thrown again with the raw text
        // in the message, which decodeAll reports when it skips that player.
        String uuid = Json.str(o, "uuid", null);
        if (uuid == null) throw new IllegalArgumentException("progress record without a uuid");
        UUID id;
        try { id = UUID.fromString(uuid); }
        catch (IllegalArgumentException bad) { throw new IllegalArgumentException("bad uuid: " + uuid); }

        PlayerProgress p = new PlayerProgress(id);
        p.playerName = Json.str(o, "name", "");
        p.selectedBook = Json.intOf(o, "book", PlayerProgress.DEFAULT_BOOK);
        p.autoErrorBook = Json.boolOf(o, "autoErrorBook", true);

        // reviewTimes is kept within REVIEW_TIMES_MIN..999, reviewChance and interleave within
        // 0..100, and minimumInterval and the totals have only a lower bound; for example,
        // reviewChance 150 decodes as 100.
        p.reviewTimes = clamp(Json.intOf(o, "reviewTimes", PlayerProgress.DEFAULT_REVIEW_TIMES),
                PlayerProgress.REVIEW_TIMES_MIN, 999);
        p.reviewChance = clamp(Json.intOf(o, "reviewChance", PlayerProgress.DEFAULT_REVIEW_CHANCE), 0, 100);
        p.minimumInterval = Math.max(PlayerProgress.MIN_INTERVAL_MIN, Json.intOf(o, "minimumInterval", 0));
        p.interleavePercent = clamp(Json.intOf(o, "interleave", 0), 0, 100);

        p.totalAnswered = Math.max(0, Json.intOf(o, "answered", 0));
        p.totalCorrect = Math.max(0, Json.intOf(o, "correct", 0));

        // Ids go through markMastered and markSeen rather than being written straight into the
        // maps.
        decodeIdMap(Json.obj(o.get("mastered")), (bID, wID) -> p.markMastered(bID, wID));
        decodeIdMap(Json.obj(o.get("seen")), (bID, wID) -> p.markSeen(bID, wID));

        List<Object> errs = Json.arr(o.get("errors"));
        if (errs != null) {
            for (Object eo : errs) {
                Map<String, Object> m = Json.obj(eo);
                if (m == null) continue;
                // A missing "r" falls back to the player's reviewTimes as already clamped above,
                // so the settings must be decoded before this list. A missing "m" becomes 0.
                ErrorEntry e = new ErrorEntry(
                        Json.intOf(m, "b", -1),
                        Json.intOf(m, "w", -1),
                        Json.intOf(m, "m", 0),
                        Json.intOf(m, "r", p.reviewTimes));
                e.wrong = Math.max(0, Json.intOf(m, "x", 0));
                // Entries with a missing or negative book or word id are dropped. Errors get no
                // duplicate check, so repeated entries are all kept.
                if (e.bID >= 0 && e.wID >= 0) p.errors().add(e);
            }
        }
        List<Object> mine = Json.arr(o.get("myWords"));
        if (mine != null) {
            for (Object mo : mine) {
                Map<String, Object> m = Json.obj(mo);
                if (m == null) continue;
                MyWord w = new MyWord(Json.intOf(m, "b", -1), Json.intOf(m, "w", -1), Json.intOf(m, "m", 0));
                if (w.bID < 0 || w.wID < 0) continue;
                w.note = Json.str(m, "n", "");
                w.addedAt = Json.longOf(m, "t", 0L);
                // hasMyWord skips a word whose (b, w, m) triple is already present, so the first
                // occurrence in the file wins.
                if (!p.hasMyWord(w.bID, w.wID, w.mID)) p.myWords().add(w);
            }
        }
        return p;
    }

    @SuppressWarnings("unchecked")
    private static void decodeIdMap(Map<String, Object> map, IdSink sink) {
        // A missing map marks nothing.
        if (map == null) return;
        for (Map.Entry<String, Object> e : map.entrySet()) {
            int bID;
            try { bID = Integer.parseInt(e.getKey().trim()); } catch (NumberFormatException ex) { continue; }
            // A value may be a JSON array of ids, where entries that are negative or not numbers
            // read as -1 and are dropped, or a range string; values of any other type are ignored.
            List<Object> ids = Json.arr(e.getValue());
            if (ids != null) {
                for (Object v : ids) {
                    int wID = Json.toInt(v, -1);
                    if (wID >= 0) sink.accept(bID, wID);
                }
            } else if (e.getValue() instanceof String) {
                for (int wID : decodeRanges((String) e.getValue())) sink.accept(bID, wID);
            }
        }
    }

    /**
     * Lets decodeIdMap feed either the mastered or the seen set through the same parsing code.
     */
    private interface IdSink { void accept(int bID, int wID); }

    /**
     * Decode a whole export file. Accepts both the wrapped form
     * ({@code {"format":..., "players":[...]}}) and a bare single player record.
     *
     * @param text   file contents
     * @param problems receives human-readable warnings (may be null)
     */
    @SuppressWarnings("unchecked")
    public static List<PlayerProgress> decodeAll(String text, List<String> problems) {
        Map<String, Object> root = Json.parseObject(text);
        List<PlayerProgress> out = new ArrayList<>();

        // Bare single-player object: the whole object IS a player record.
        if (root.get("players") == null && root.get("uuid") != null) {
            out.add(decode(root));
            return out;
        }

        String format = Json.str(root, "format", null);
        if (format != null && !FORMAT.equals(format) && problems != null) {
            problems.add("unexpected format marker: " + format);
        }
        // A missing version defaults to VERSION, so it produces no warning.
        int version = Json.intOf(root, "version", VERSION);
        if (version > VERSION && problems != null) {
            problems.add("file version " + version + " is newer than supported " + VERSION);
        }

        // Without a players array, a warning is added and an empty list is returned.
        List<Object> players = Json.arr(root.get("players"));
        if (players == null) {
            if (problems != null) problems.add("no 'players' array found");
            return out;
        }
        for (Object o : players) {
            Map<String, Object> m = Json.obj(o);
            // Entries that are not objects are skipped without adding any warning.
            if (m == null) continue;
            try {
                out.add(decode(m));
            } catch (Exception ex) {
                if (problems != null) problems.add("skipped a player: " + ex.getMessage());
            }
        }
        return out;
    }

    /** One-off single-player export. */
    public static String exportOne(PlayerProgress p) {
        // Builds the same root as encodeAll, with a list that holds only this player.
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("format", FORMAT);
        root.put("version", VERSION);
        root.put("exportedAt", System.currentTimeMillis());
        root.put("players", Collections.singletonList(encode(p)));
        return JsonWriter.write(root, true);
    }

    private static int clamp(int v, int lo, int hi) { return Nums.clamp(v, lo, hi); }

    // =========================================================================
    // Id range compression ("1-20,35,40-42")
    // =========================================================================

    /** Collapse a set of ids into a compact range string. Order is ascending. */
    public static String encodeRanges(Set<Integer> ids) {
        // An empty or null set gives "", which decodeRanges turns back into an empty list.
        if (ids == null || ids.isEmpty()) return "";
        List<Integer> sorted = new ArrayList<>(ids);
        Collections.sort(sorted);
        StringBuilder b = new StringBuilder();
        int runStart = sorted.get(0), prev = runStart;
        // The loop runs one index past the end, with a sentinel value, so that the final run is
        // written by the same branch. For example, {1,2,3,5,6,9} gives "1-3,5,6,9".
        for (int i = 1; i <= sorted.size(); i++) {
            int cur = i < sorted.size() ? sorted.get(i) : Integer.MIN_VALUE;
            if (i < sorted.size() && cur == prev + 1) {
                prev = cur;
                continue;
            }
            if (b.length() > 0) b.append(',');
            // A run of two is written as "a,b" rather than "a-b"; longer runs use a dash.
            if (prev == runStart) b.append(runStart);
            else if (prev == runStart + 1) b.append(runStart).append(',').append(prev);
            else b.append(runStart).append('-').append(prev);
            if (i < sorted.size()) { runStart = cur; prev = cur; }
        }
        return b.toString();
    }

    /** Expand a compact range string back into ids. Tolerant of whitespace. */
    public static List<Integer> decodeRanges(String s) {
        List<Integer> out = new ArrayList<>();
        if (s == null || s.isEmpty()) return out;
        for (String part : s.split(",")) {
            String t = part.trim();
            if (t.isEmpty()) continue;
            // The first '-' splits the piece, so a negative single number such as "-3" has an
            // empty left half, fails to parse and is skipped.
            int dash = t.indexOf('-');
            try {
                if (dash < 0) {
                    out.add(Integer.parseInt(t));
                } else {
                    int lo = Integer.parseInt(t.substring(0, dash).trim());
                    int hi = Integer.parseInt(t.substring(dash + 1).trim());
                    // A reversed range such as "10-5", or one spanning more than 5,000,000 ids, is
                    // dropped as a whole.
                    if (hi >= lo && hi - lo <= 5_000_000) { // guard against absurd ranges
                        for (int i = lo; i <= hi; i++) out.add(i);
                    }
                }
            } catch (NumberFormatException ignored) { /* skip malformed piece */ }
        }
        // The list keeps the input order and any duplicates; for example, "1-3,2" gives 1, 2, 3,
        // 2.
        return out;
    }
}

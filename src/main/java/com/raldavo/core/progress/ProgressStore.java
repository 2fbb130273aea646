package com.raldavo.core.progress;

import com.raldavo.core.json.Json;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The on-disk collection of every known player's progress, plus the merge / export / import rules.
 *
 * <p>Every account is written to its own {@code mineentest-<uuid>.json} file in the store directory.
 * The older combined file is still read when present and removed after a fully successful save.
 *
 * <p>Failures are not swallowed: {@link #save()} returns whether it succeeded, and
 * {@link #problems()} collects descriptions of why a load or save went wrong.
 */
public final class ProgressStore {

    /** Per-player account files: {@code mineentest-<uuid>.json} under the store directory. */
    public static final String FILE_PREFIX = "mineentest-";
    public static final String FILE_SUFFIX = ".json";

    /** The older combined file, removed after a fully successful save. */
    public static final String LEGACY_FILE_NAME = "mineentest_progress.json";

    /** Appended to an unparsable file's name when it is moved aside so it is not loaded again. */
    public static final String CORRUPT_SUFFIX = ".corrupt";

    private final File directory;
    private final Map<UUID, PlayerProgress> players = new LinkedHashMap<>();
    private final List<String> problems = new ArrayList<>();
    private boolean dirty;

    public ProgressStore(File directory) {
        this.directory = directory;
    }

    public File directory() { return directory; }

    /** The account file for one player. */
    public File file(UUID id) { return new File(directory, FILE_PREFIX + id + FILE_SUFFIX); }

    /**
     * Every regular {@code .json} file in the store directory, in directory order.
     * Empty when the directory cannot be listed.
     */
    private List<File> dataFiles() {
        List<File> out = new ArrayList<>();
        File[] all = directory.listFiles();
        if (all == null) {
            return out;
        }
        for (File f : all) {
            String name = f.getName();
            // Temporary ".tmp" files and set-aside ".corrupt" files do not end in ".json", so they
            // are never loaded. The legacy combined file does match and is read like any other.
            if (f.isFile() && name.endsWith(FILE_SUFFIX)) {
                out.add(f);
            }
        }
        return out;
    }

    /**
     * Descriptions of why a load or save failed, one entry per problem. Cleared at the start of
     * every {@link #load()}; save failures are appended.
     */
    public List<String> problems() { return problems; }

    public boolean isDirty() { return dirty; }
    public void markDirty() { dirty = true; }

    public Collection<PlayerProgress> all() { return players.values(); }
    public int playerCount() { return players.size(); }

    /** The record for this player, created empty on first contact. */
    public PlayerProgress get(UUID id) {
        PlayerProgress p = players.get(id);
        if (p == null) {
            p = new PlayerProgress(id);
            players.put(id, p);
            // Creating a record counts as a change, so even an empty record gets its own file on
            // the next save.
            dirty = true;
        }
        return p;
    }

    /** The record for this player, or {@code null} if they have never been seen. Does not create one. */
    public PlayerProgress peek(UUID id) { return players.get(id); }

    public boolean has(UUID id) { return players.containsKey(id); }

    public void put(PlayerProgress p) {
        players.put(p.playerId, p);
        dirty = true;
    }

    public void remove(UUID id) {
        // Removing an unknown id leaves the store clean.
        if (players.remove(id) != null) {
            dirty = true;
        }
    }

    public void clear() {
        players.clear();
        dirty = true;
    }

    // ==================================================================== load / save

    /** Reload every data file in the directory, replacing what is held in memory. */
    public void load() {
        players.clear();
        problems.clear();

        for (File f : dataFiles()) {
            String text;
            try {
                text = readFile(f);
            } catch (IOException ex) {
                problems.add("could not read " + f + ": " + ex);
                continue;
            }
            try {
                // The codec appends its own non-fatal problems straight into the same list.
                List<PlayerProgress> list = ProgressCodec.decodeAll(text, problems);
                for (PlayerProgress p : list) {
                    // Later files overwrite earlier ones for the same id. When an account appears
                    // in both the legacy file and its own file, its own (newer) file is kept.
                    if (!f.getName().equals(LEGACY_FILE_NAME) || !players.containsKey(p.playerId)) players.put(p.playerId, p);
                }
            } catch (RuntimeException ex) {
                problems.add("could not parse " + f + ": " + ex);
                // Set the corrupt file aside rather than destroying it, so it is not loaded again but can still be recovered by hand.
                File aside = new File(f.getParentFile(), f.getName() + CORRUPT_SUFFIX);
                if (!f.renameTo(aside)) {
                    problems.add("could not move the corrupt file " + f
                        + " to " + aside);
                }
            }
        }
    }

    /**
     * Write every player to their own file. Each file is written to a temporary file first and
     * then renamed over the old one. Stops at the first player that could not be written.
     *
     * @return {@code true} if every player was saved. The legacy combined file is removed only after a fully successful save.
     */
    public boolean save() {
        try {
            // mkdirs() can return false when the directory appeared in the meantime, so
            // isDirectory() is checked again before treating this as a failure.
            if (!directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
                problems.add("could not create " + directory);
                return false;
            }

            for (PlayerProgress p : players.values()) {
                // Returning here leaves dirty set and the legacy file in place, so the next
                // saveIfDirty() retries and no data exists only in memory.
                if (!writeOne(p)) {
                    return false;
                }
            }

            // Removed only after every player has its own file, because until then the combined
            // file may hold the only copy of some accounts.
            File legacy = new File(directory, LEGACY_FILE_NAME);
            if (legacy.isFile() && !legacy.delete()) {
                // A failed delete is reported but still counts as a successful save, since every
                // account is already in its own file.
                problems.add("could not remove the old combined file " + legacy);
            }
            dirty = false;
            return true;
        } catch (IOException ex) {
            problems.add("could not write into " + directory + ": " + ex);
            return false;
        }
    }

    /** Write only when something has changed since the last successful save. */
    public boolean saveIfDirty() {
        // Short-circuits, so nothing is written and false is returned when the store is clean.
        return dirty && save();
    }

    /** @return whether the write succeeded. */
    private boolean writeOne(PlayerProgress p) throws IOException {
        String json = ProgressCodec.exportOne(p);
        File target = file(p.playerId);
        // The temporary file sits next to the target, so the rename stays within one directory.
        File tmp = new File(directory, target.getName() + ".tmp");
        writeFile(tmp, json);
        // The old file is deleted first because File.renameTo may refuse to overwrite an existing
        // target on some platforms.
        if (target.exists() && !target.delete()) {
            problems.add("could not replace " + target);
            return false;
        }
        if (!tmp.renameTo(target)) {
            problems.add("could not rename " + tmp + " to " + target);
            return false;
        }
        return true;
    }

    // ==================================================================== export

    /** Export every player as one JSON document. */
    public String exportAll() {
        return ProgressCodec.toJson(players.values());
    }

    /** Export one player's file, or {@code null} when they have no record. */
    public String exportPlayer(UUID id) {
        PlayerProgress p = players.get(id);
        return p == null ? null : ProgressCodec.exportOne(p);
    }

    // ==================================================================== import

    /** The outcome of an import, phrased for the player who ran it. */
    public static final class ImportResult {
        public final boolean ok;
        public final String message;
        public final int playersAdded;
        public final int playersMerged;
        public final int errorsAdded;
        public final int myWordsAdded;

        /** The record chosen by {@link #importReplacing}; {@code null} for other results. */
        public final PlayerProgress record;

        /**
         * Used by importJson and by failures, where there is no chosen record.
         */
        ImportResult(boolean ok, String message, int playersAdded, int playersMerged,
                     int errorsAdded, int myWordsAdded) {
            this(ok, message, playersAdded, playersMerged, errorsAdded, myWordsAdded, null);
        }

        ImportResult(boolean ok, String message, int playersAdded, int playersMerged,
                     int errorsAdded, int myWordsAdded, PlayerProgress record) {
            this.ok = ok;
            this.message = message;
            this.playersAdded = playersAdded;
            this.playersMerged = playersMerged;
            this.errorsAdded = errorsAdded;
            this.myWordsAdded = myWordsAdded;
            this.record = record;
        }
    }

    /**
     * Merge an exported progress file into what is already loaded:
     *
     * <ul>
     *   <li>players not yet known are added as they are;
     *   <li>mastered and seen words — union;
     *   <li>errors — add the ones not already present;
     *   <li>my words — add the ones not already present;
     *   <li>review — for an error present in both, keep the higher of the two;
     *   <li>answer totals — keep the larger of the two.
     * </ul>
     *
     * Not append-all: importing the same file twice adds nothing new the second time.
     */
    public ImportResult importJson(String text) {
        List<String> problems = new ArrayList<>();
        List<PlayerProgress> incoming;
        try {
            incoming = ProgressCodec.decodeAll(text, problems);
        } catch (RuntimeException ex) {
            // Nothing in the store has changed at this point. All counts are zero.
            return new ImportResult(false, "无法解析导入文件: " + ex.getMessage(), 0, 0, 0, 0);
        }

        int added = 0;
        int merged = 0;
        int newErrors = 0;
        int newMine = 0;

        for (PlayerProgress src : incoming) {
            PlayerProgress dst = players.get(src.playerId);
            if (dst == null) {
                // The decoded record is stored as it is rather than copied. All of its errors and
                // my words count as new.
                players.put(src.playerId, src);
                added++;
                newErrors += src.errorCount();
                newMine += src.myWordCount();
                continue;
            }
            merged++;
            // A null or empty incoming name never blanks out an existing one.
            if (src.playerName != null && !src.playerName.isEmpty()) {
                dst.playerName = src.playerName;           // keep a readable name on the record
            }
            for (Map.Entry<Integer, Set<Integer>> e : src.masteredMap().entrySet()) {
                for (Integer w : e.getValue()) {
                    if (!dst.isMastered(e.getKey(), w)) {
                        dst.markMastered(e.getKey(), w);
                    }
                }
            }
            for (Map.Entry<Integer, Set<Integer>> e : src.seenMap().entrySet()) {
                for (Integer w : e.getValue()) {
                    if (!dst.isSeen(e.getKey(), w)) {
                        dst.markSeen(e.getKey(), w);
                    }
                }
            }
            for (ErrorEntry e : src.errors()) {
                ErrorEntry existing = dst.findError(e.bID, e.wID, e.mID);
                if (existing == null) {
                    dst.errors().add(e.copy());
                    newErrors++;
                } else if (e.review > existing.review) {
                    existing.review = e.review;
                }
            }
            for (MyWord w : src.myWords()) {
                if (!dst.hasMyWord(w.bID, w.wID, w.mID)) {
                    // Copies are added so the merged record does not share entries with the
                    // decoded one.
                    dst.myWords().add(w.copy());
                    newMine++;
                }
            }
            // The larger value is kept rather than the sum, so importing the same file again does
            // not inflate the totals.
            dst.totalAnswered = Math.max(dst.totalAnswered, src.totalAnswered);
            dst.totalCorrect = Math.max(dst.totalCorrect, src.totalCorrect);
        }

        // Set even when nothing new was merged, so a successful import always leads to a save.
        dirty = true;

        StringBuilder msg = new StringBuilder();
        msg.append("导入完成：新增 ").append(added).append(" 名玩家，合并 ").append(merged).append(" 名");
        msg.append("，新增错题 ").append(newErrors).append(" 条，新增我的词书 ").append(newMine).append(" 条");
        // Decode problems do not fail the import. They are appended to the message after the
        // counts.
        for (String p : problems) {
            msg.append("；").append(p);
        }
        return new ImportResult(true, msg.toString(), added, merged, newErrors, newMine);
    }

    /**
     * Pick the record from an import file that is to replace the given account's progress.
     * The store itself is not changed; the chosen record is returned in {@link ImportResult#record}.
     *
     * <p>The record whose id matches {@code playerId} is used; otherwise the file must contain
     * exactly one account, which is then used. With several non-matching accounts the import fails
     * rather than guessing.
     */
    public ImportResult importReplacing(String text, UUID playerId) {
        List<String> problems = new ArrayList<>();
        List<PlayerProgress> incoming;
        try {
            incoming = ProgressCodec.decodeAll(text, problems);
        } catch (RuntimeException ex) {
            return new ImportResult(false, "无法解析导入文件: " + ex.getMessage(), 0, 0, 0, 0);
        }
        // An empty file fails here, so the caller never receives a null record with ok set.
        if (incoming.isEmpty()) {
            return new ImportResult(false, "文件里没有任何玩家进度。", 0, 0, 0, 0);
        }

        PlayerProgress src = null;
        for (PlayerProgress p : incoming) {
            // The first record with a matching id wins if the file repeats an account.
            if (p.playerId.equals(playerId)) {
                src = p;
                break;
            }
        }
        if (src == null) {
            if (incoming.size() > 1) {
                return new ImportResult(false,
                    "文件里有 " + incoming.size() + " 个账号的进度，无法确定要导入哪一个。",
                    0, 0, 0, 0);
            }
            // A single account with a different id is accepted. The message below notes where it
            // came from.
            src = incoming.get(0);
        }

        StringBuilder msg = new StringBuilder();
        msg.append("已覆盖当前账号的进度：错题 ").append(src.errorCount())
            .append(" 条，我的词书 ").append(src.myWordCount())
            .append(" 条，已掌握 ").append(countMastered(src)).append(" 词");
        if (!src.playerId.equals(playerId)) {
            msg.append("（来自另一个账号 ").append(shortId(src.playerId)).append("）");
        }
        for (String p : problems) {
            msg.append("；").append(p);
        }
        // Reported as one merged player with the source's full counts, because the record replaces
        // rather than adds to the account.
        return new ImportResult(true, msg.toString(), 0, 1, src.errorCount(), src.myWordCount(), src);
    }

    private static String shortId(UUID id) {
        String s = id.toString();
        // UUID.toString() is always 36 characters, so this keeps the first hyphen-separated group.
        return s.length() > 8 ? s.substring(0, 8) : s;
    }

    // ==================================================================== file I/O

    /** Read a file fully as UTF-8. */
    public static String readFile(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            // Sized from the file length with 16 bytes of slack and a floor of 1024, so the loop
            // below normally ends at end of stream before filling it. For example, a 100-byte file
            // gets a 1024-byte buffer and a 5000-byte file gets 5016. The cap keeps the cast to
            // int from overflowing.
            byte[] buf = new byte[(int) Math.min(Integer.MAX_VALUE, Math.max(1024, f.length() + 16))];
            int off = 0;
            int n;
            while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) {
                off += n;
            }
            // A full buffer means the file was at least as long as the buffer, for example because
            // it grew after length() was read. The rest is then drained and appended so nothing is
            // cut off.
            if (off == buf.length) {
                ByteArrayOutputStream rest = new ByteArrayOutputStream();
                rest.write(buf, 0, off);
                byte[] tmp = new byte[65536];
                int n2;
                while ((n2 = in.read(tmp)) > 0) {
                    rest.write(tmp, 0, n2);
                }
                return new String(rest.toByteArray(), StandardCharsets.UTF_8);
            }
            return new String(buf, 0, off, StandardCharsets.UTF_8);
        }
    }

    public static void writeText(File f, String text) throws IOException {
        writeFile(f, text);
    }

    private static void writeFile(File f, String text) throws IOException {
        // FileOutputStream truncates any existing content, so a leftover temporary file from an
        // earlier failed save is overwritten.
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /** A short, log-friendly description of the current state of the store. */
    public String describe() {
        StringBuilder b = new StringBuilder();
        b.append("玩家 ").append(players.size()).append(" 名");
        int errs = 0;
        int mine = 0;
        int mastered = 0;
        for (PlayerProgress p : players.values()) {
            errs += p.errorCount();
            mine += p.myWordCount();
            for (Set<Integer> s : p.masteredMap().values()) {
                mastered += s.size();
            }
        }
        b.append("，错题 ").append(errs).append(" 条，我的词书 ").append(mine)
            .append(" 条，已掌握 ").append(mastered).append(" 词");
        return b.toString();
    }

    /** Peek at an import file without loading it into this store. */
    public static List<String> previewImport(String text) {
        List<String> out = new ArrayList<>();
        List<String> problems = new ArrayList<>();
        List<PlayerProgress> list;
        try {
            list = ProgressCodec.decodeAll(text, problems);
        } catch (RuntimeException ex) {
            out.add("无法解析: " + ex.getMessage());
            return out;
        }
        for (PlayerProgress p : list) {
            out.add((p.playerName != null && !p.playerName.isEmpty() ? p.playerName
                        : p.playerId.toString())
                + " — 错题 " + p.errorCount() + " 条，我的词书 " + p.myWordCount()
                + " 条，已掌握 " + countMastered(p) + " 词");
        }
        // Problems follow the per-player lines. The placeholder below appears only when there are
        // neither players nor problems.
        out.addAll(problems);
        if (out.isEmpty()) {
            out.add("文件中没有任何玩家数据");
        }
        return out;
    }

    private static int countMastered(PlayerProgress p) {
        int n = 0;
        for (Set<Integer> s : p.masteredMap().values()) {
            n += s.size();
        }
        return n;
    }

    /** Quick check: does this text look like an exported progress file? */
    public static boolean looksLikeProgress(String text) {
        if (text == null) {
            return false;
        }
        String t = text.trim();
        if (!t.startsWith("{")) {
            return false;
        }
        try {
            Map<String, Object> root = Json.parseObject(t);
            // A top-level "players" key or "uuid" key is enough. The rest of the content is not
            // validated.
            return root.get("players") != null || root.get("uuid") != null;
        } catch (RuntimeException ex) {
            return false;
        }
    }
}

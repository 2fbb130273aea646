package com.raldavo.core;

import java.util.Arrays;

/**
 * A parsed colon-separated action id, split into its parts.
 */
public final class Action {
    public final String raw;
    public final String[] parts;

    private Action(String raw, String[] parts) {
        this.raw = raw == null ? "" : raw;
        this.parts = parts;
    }

    /** Parse an action string. Always returns a non-null Action (possibly empty). */
    public static Action parse(String id) {
        // Null or empty input gets one empty part, so parts is never empty and cmd() returns "".
        if (id == null || id.isEmpty()) return new Action("", new String[]{ "" });
        // Limit -1 keeps trailing empty parts, so "a:b:" gives ["a","b",""] and rest() rejoins the
        // text exactly.
        return new Action(id, id.split(":", -1));
    }

    /** Top-level command (before the first colon). */
    public String cmd() { return parts.length > 0 ? parts[0] : ""; }

    /** First argument after the command, or "" if absent. */
    public String sub() { return parts.length > 1 ? parts[1] : ""; }

    /** Second argument after the command, or "" if absent. */
    public String sub2() { return parts.length > 2 ? parts[2] : ""; }

    /** Argument at index n (0 = command), or "" if out of range. */
    public String arg(int n) { return (n >= 0 && n < parts.length) ? parts[n] : ""; }

    /** Integer at index n, or -1 if not numeric. */
    public int intArg(int n) {
        // A literal "-1" and an out-of-range value such as "99999999999" both yield -1, the same
        // as a missing or non-numeric part.
        String t = arg(n).trim();
        if (t.isEmpty()) return -1;
        try {
            return Integer.parseInt(t);
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    /** Remaining args joined back with {@code :} starting at index n. */
    public String rest(int n) {
        if (n < 0 || n >= parts.length) return "";
        // For "a:b:c:d", rest(2) is "c:d".
        return String.join(":", Arrays.copyOfRange(parts, n, parts.length));
    }

    public boolean is(String cmd) { return cmd().equals(cmd); }
    public boolean is(String cmd, String sub) { return cmd().equals(cmd) && sub().equals(sub); }

    /**
     * True when the parts at indices 2, 3 and 4 are all non-negative integers
     * (a b:w:m triple after the command and its first argument).
     */
    public boolean hasTriple() {
        // Any negative part fails the check, so "x:y:1:-2:3" is false while "x:y:1:2:3" is true.
        return intArg(2) >= 0 && intArg(3) >= 0 && intArg(4) >= 0;
    }

    /** Build a colon-joined b:w:m triple string. */
    public static String triple(int b, int w, int m) {
        return b + ":" + w + ":" + m;
    }

    /** Parse a b:w:m triple out of {@code b:w:m[:...]}. Returns null if not numeric. */
    public static int[] parseTriple(String id) {
        if (id == null) return null;
        // Unlike hasTriple, this reads from index 0 and accepts negatives. Parts after the third
        // are ignored, so "1:2:-3:x" gives {1,2,-3}.
        String[] p = id.split(":", -1);
        if (p.length < 3) return null;
        try {
            return new int[]{ Integer.parseInt(p[0].trim()),
                    Integer.parseInt(p[1].trim()),
                    Integer.parseInt(p[2].trim()) };
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String toString() { return "Action(" + raw + ")"; }
}

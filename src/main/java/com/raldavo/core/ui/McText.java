package com.raldavo.core.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * Minecraft section-sign ({@code §}) text helpers.
 *
 * <p>Parses {@code §} formatting codes and provides {@link #ellipsize} so a too-wide label ends
 * in {@code …} instead of being silently cut.</p>
 */
public final class McText {

    private McText() {}

    public static final char SECTION = '§';

    /** A styled run of text. {@code color} is '\0' for default. */
    public static final class Span {
        public final String text;
        public final char color;
        public final boolean bold;
        public final boolean italic;
        public final boolean underline;
        public final boolean strike;
        public final boolean obfuscated;
        Span(String text, char color, boolean bold, boolean italic, boolean underline,
             boolean strike, boolean obfuscated) {
            this.text = text; this.color = color; this.bold = bold;
            this.italic = italic; this.underline = underline; this.strike = strike;
            this.obfuscated = obfuscated;
        }
        @Override public String toString() { return "Span(" + color + (bold ? ",b" : "") + "," + text + ")"; }
    }

    /** Parses a {@code §}-styled string into styled spans. Unknown codes are dropped. */
    public static List<Span> parse(String s) {
        List<Span> out = new ArrayList<>();
        if (s == null || s.isEmpty()) return out;

        char current = '\0';
        boolean bold = false, italic = false, underline = false, strike = false, obf = false;
        StringBuilder buf = new StringBuilder();

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A section sign in the last position has no code and is kept as literal text.
            if (c == SECTION && i + 1 < s.length()) {
                char code = Character.toLowerCase(s.charAt(i + 1));
                i++;
                // any change of state flushes the current buffer.
                char nextColor = current;
                boolean nextBold = bold, nextItalic = italic, nextUnderline = underline,
                        nextStrike = strike, nextObf = obf;
                // Reset and colour codes both clear every format flag. A colour code also sets the
                // colour.
                if (code == 'r') {
                    nextColor = 0; nextBold = nextItalic = nextUnderline = nextStrike = nextObf = false;
                } else if (code >= '0' && code <= '9' || code >= 'a' && code <= 'f') {
                    nextColor = code; nextBold = nextItalic = nextUnderline = nextStrike = nextObf = false;
                } else if (code == 'k') { nextObf = true;
                } else if (code == 'l') { nextBold = true;
                } else if (code == 'm') { nextStrike = true;
                } else if (code == 'n') { nextUnderline = true;
                } else if (code == 'o') { nextItalic = true;
                } else continue;

                // Spans are cut only on a real style change, and an empty buffer is never emitted.
                if (nextColor != current || nextBold != bold || nextItalic != italic
                        || nextUnderline != underline || nextStrike != strike || nextObf != obf) {
                    if (buf.length() > 0) {
                        out.add(new Span(buf.toString(), current, bold, italic, underline, strike, obf));
                        buf.setLength(0);
                    }
                    current = nextColor; bold = nextBold; italic = nextItalic;
                    underline = nextUnderline; strike = nextStrike; obf = nextObf;
                }
                continue;
            }
            buf.append(c);
        }
        if (buf.length() > 0) {
            out.add(new Span(buf.toString(), current, bold, italic, underline, strike, obf));
        }
        return out;
    }

    /**
     * Ellipsizes {@code s} to fit {@code maxPx} pixels using {@code widthOf} to measure.
     * Returns the original when it already fits.
     *
     * @param s      the text (may contain {@code §} codes — they are kept only when the text
     *               fits; the fit is judged on the visible stripped text)
     * @param widthOf pixel width of a string
     * @param maxPx   available pixel width
     */
    public static String ellipsize(String s, ToIntFunction<String> widthOf, int maxPx) {
        // Null, empty text and a non-positive width all give "".
        if (s == null || s.isEmpty() || maxPx <= 0) return "";
        String visible = strip(s);
        if (visible.isEmpty()) return "";
        // Fitting text is returned unchanged, formatting codes included.
        if (widthOf.applyAsInt(visible) <= maxPx) return s;

        String ellipsis = "…";
        // The ellipsis width is reserved before searching for a prefix.
        int budget = maxPx - widthOf.applyAsInt(ellipsis);
        // If not even one character fits beside the ellipsis, the ellipsis is returned alone.
        if (budget <= 0) return ellipsis;

        // binary-search the longest prefix that fits.
        int lo = 0, hi = visible.length();
        while (lo < hi) {
            // Rounding mid up lets lo = mid always progress. lo always names a prefix that fits,
            // given that widthOf never shrinks as the prefix grows.
            int mid = (lo + hi + 1) >>> 1;
            if (widthOf.applyAsInt(visible.substring(0, mid)) <= budget) lo = mid;
            else hi = mid - 1;
        }
        // The shortened result is built from the stripped text, so it carries no formatting codes.
        return visible.substring(0, lo) + ellipsis;
    }

    /** Strips every {@code §x} formatting code. */
    public static String strip(String s) {
        // Null gives "". Text without a section sign is returned as the same instance.
        if (s == null || s.indexOf(SECTION) < 0) return s == null ? "" : s;
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // This drops the sign and the char after it. A trailing section sign is dropped too,
            // unlike in parse.
            if (c == SECTION) { i++; continue; }
            b.append(c);
        }
        return b.toString();
    }
}

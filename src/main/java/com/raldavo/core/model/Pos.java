package com.raldavo.core.model;

/**
 * Part-of-speech labels.
 */
public final class Pos {
    private Pos() {}

    /** Part-of-speech label for a numeric type ("" for phrases). */
    public static String name(int type) {
        // Only types 0 to 9 have names. Anything else, including -1 from a missing "y", gives "".
        switch (type) {
            case 0: return "adj.";
            case 1: return "n.";
            case 2: return "adv.";
            case 3: return "v.";
            case 4: return "pron.";
            case 5: return "prep.";
            case 6: return "conj.";
            case 7: return "num.";
            case 8: return "int.";
            case 9: return "art.";
            default: return "";
        }
    }

    /** Chinese part-of-speech label for a numeric type. */
    public static String labelZh(int type) {
        switch (type) {
            case 0: return "形容词";
            case 1: return "名词";
            case 2: return "副词";
            case 3: return "动词";
            case 4: return "代词";
            case 5: return "介词";
            case 6: return "连词";
            case 7: return "数词";
            case 8: return "感叹词";
            case 9: return "冠词";
            default: return "短语 / 其他";
        }
    }

    /** {@code "中文 (english)"} style label; {@code knownPos} wins if non-empty. */
    public static String labelZhFull(int type, String knownPos) {
        // Example: type 1 with null knownPos gives "名词 (n.)". Type -1 with no knownPos gives "短语 /
        // 其他" alone, since the English part is empty.
        String en = (knownPos != null && !knownPos.isEmpty()) ? knownPos : name(type);
        String zh = labelZh(type);
        return en.isEmpty() ? zh : (zh + " (" + en + ")");
    }

    /** Compact display label: known word class, else the type name, else 短语. */
    public static String display(int type, String knownPos) {
        // A non-empty knownPos is returned as is, even when it disagrees with type.
        if (knownPos != null && !knownPos.isEmpty()) return knownPos;
        String fallback = name(type);
        return fallback.isEmpty() ? "短语" : fallback;
    }
}

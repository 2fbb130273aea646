package com.raldavo.core.model;

/**
 * One meaning of a word: the gloss text, a part-of-speech label
 * ("adj.", "v.", ...) and its numeric part-of-speech type.
 */
public final class Meaning {
    public final String text;
    public final String pos;
    public final int type;

    public Meaning(String text, String pos, int type) {
        this.text = text;
        this.pos = pos;
        this.type = type;
    }

    /** Gloss text with a leading part-of-speech token stripped. */
    public String textWithoutPos() {
        // Example: pos "adj." and text "adj. big" give "big". Only one space is removed, and text
        // not starting with pos comes back unchanged.
        if (pos.isEmpty() || !text.startsWith(pos)) return text;
        String rest = text.substring(pos.length());
        return rest.startsWith(" ") ? rest.substring(1) : rest;
    }
}

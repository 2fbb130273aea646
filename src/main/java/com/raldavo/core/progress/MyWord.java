package com.raldavo.core.progress;

/**
 * One entry in a player's personal word list. Identity is
 * {@code bID/wID/mID}; {@code note} is free text the player can attach and
 * {@code addedAt} is the wall-clock time it was added.
 */
public final class MyWord {

    public final int bID;
    public final int wID;
    public final int mID;
    public String note;
    /**
     * Stays 0 until PlayerProgress.addMyWord stamps it.
     */
    public long addedAt;

    public MyWord(int bID, int wID, int mID) {
        this.bID = bID;
        this.wID = wID;
        this.mID = mID;
        this.note = "";
    }

    public MyWord copy() {
        MyWord w = new MyWord(bID, wID, mID);
        w.note = note;
        // Keeps the original addedAt, not the time of copying.
        w.addedAt = addedAt;
        return w;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MyWord w)) return false;
        // note and addedAt are ignored, so the same meaning with a different note is the same
        // entry.
        return bID == w.bID && wID == w.wID && mID == w.mID;
    }

    @Override
    public int hashCode() {
        return (bID * 31 + wID) * 31 + mID;
    }
}

package com.raldavo.core.progress;

/**
 * One error-review entry for meaning (bID, wID, mID), with a review count
 * and a wrong-answer count. Identity is {@code bID/wID/mID}.
 */
public final class ErrorEntry {

    public final int bID;
    public final int wID;
    public final int mID;
    public int review;
    public int wrong;

    public ErrorEntry(int bID, int wID, int mID, int review) {
        this.bID = bID;
        this.wID = wID;
        this.mID = mID;
        this.review = review;
    }

    public ErrorEntry copy() {
        ErrorEntry e = new ErrorEntry(bID, wID, mID, review);
        // wrong is not a constructor argument, so it has to be carried over here.
        e.wrong = wrong;
        return e;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ErrorEntry e)) return false;
        // review and wrong are left out, so entries for the same meaning compare equal whatever
        // their counts.
        return bID == e.bID && wID == e.wID && mID == e.mID;
    }

    @Override
    public int hashCode() {
        // Uses only the identity fields, matching equals. Overflow just wraps, which is harmless
        // for hashing.
        return (bID * 31 + wID) * 31 + mID;
    }
}

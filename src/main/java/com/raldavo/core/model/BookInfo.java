/*
 * Holds a book's summary fields: bID, string id, display name and word and meaning counts.
 * toString returns only the name, so list displays show the book name.
 */
package com.raldavo.core.model;

public final class BookInfo {
    public final int bID;
    public final String id;
    public final String name;
    public final int wordCount;
    public final int meaningCount;

    public BookInfo(int bID, String id, String name, int wordCount, int meaningCount) {
        this.bID = bID;
        this.id = id;
        this.name = name;
        this.wordCount = wordCount;
        this.meaningCount = meaningCount;
    }

    @Override
    public String toString() { return name; }
}

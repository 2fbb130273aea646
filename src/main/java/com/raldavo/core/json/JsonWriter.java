package com.raldavo.core.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The project's JSON writer for plain maps, lists, strings, numbers and booleans. Non-ASCII and
 * {@code §} text is written as it is, so files stay readable.
 */
public final class JsonWriter {
    private JsonWriter() {}

    private static final Gson COMPACT = new GsonBuilder().disableHtmlEscaping().create();
    private static final Gson PRETTY = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    /** Compact text for screens, indented text ({@code pretty}) for files. */
    public static String write(Object value, boolean pretty) {
        return (pretty ? PRETTY : COMPACT).toJson(value);
    }
}

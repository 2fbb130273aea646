package com.raldavo.core.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The project's JSON reader: text becomes plain maps, lists, strings, numbers and booleans, and
 * the helpers below read typed values out of them with a default.
 */
public final class Json {
    private Json() {}

    /** Whole numbers come back as Long, others as Double. */
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** Parses a JSON object. Malformed text, or text that is not an object, throws a RuntimeException. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseObject(String text) {
        Object root;
        try {
            root = GSON.fromJson(text, Object.class);
        } catch (JsonParseException e) {
            // Gson's message ends in a link to its troubleshooting page; the first line says what is wrong.
            Throwable cause = e.getCause() == null ? e : e.getCause();
            throw new IllegalArgumentException(String.valueOf(cause.getMessage()).lines().findFirst().orElse(""), e);
        }
        if (!(root instanceof Map)) throw new IllegalArgumentException("not a JSON object");
        return (Map<String, Object>) root;
    }

    /** A string value; numbers and booleans give their text, anything else {@code def}. */
    public static String str(Map<String, Object> m, String key, String def) {
        Object v = m == null ? null : m.get(key);
        if (v instanceof String s) return s;
        if (v instanceof Number || v instanceof Boolean) return String.valueOf(v);
        return def;
    }

    public static int intOf(Map<String, Object> m, String key, int def) {
        return toInt(m == null ? null : m.get(key), def);
    }

    public static long longOf(Map<String, Object> m, String key, long def) {
        Object v = m == null ? null : m.get(key);
        if (v instanceof Number n) return n.longValue();
        if (v instanceof String s) {
            try {
                return Long.parseLong(s.trim());
            } catch (NumberFormatException ignored) {
                return def;
            }
        }
        return def;
    }

    /** A boolean value; the strings "true" and "false" count too. */
    public static boolean boolOf(Map<String, Object> m, String key, boolean def) {
        Object v = m == null ? null : m.get(key);
        if (v instanceof Boolean b) return b;
        if ("true".equals(v)) return true;
        if ("false".equals(v)) return false;
        return def;
    }

    /** A number (or numeric string) as an int, else {@code def}. */
    public static int toInt(Object v, int def) {
        if (v instanceof Number n) return n.intValue();
        if (v instanceof String s) {
            try {
                return Integer.parseInt(s.trim());
            } catch (NumberFormatException ignored) {
                return def;
            }
        }
        return def;
    }

    /** The value as a list, or null when it is not one. */
    @SuppressWarnings("unchecked")
    public static List<Object> arr(Object v) {
        return v instanceof List ? (List<Object>) v : null;
    }

    /** The value as a list; never null. */
    public static List<Object> arrOrEmpty(Object v) {
        List<Object> l = arr(v);
        return l == null ? Collections.emptyList() : l;
    }

    /** The value as an object, or null when it is not one. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> obj(Object v) {
        return v instanceof Map ? (Map<String, Object>) v : null;
    }
}

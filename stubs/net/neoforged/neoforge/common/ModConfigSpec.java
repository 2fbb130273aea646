// Stand-in for NeoForge, which cannot be had here: a config spec: values with defaults and ranges under their paths, kept in a TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedFileConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    public boolean isLoaded() { return config != null; }

    /** Writes the current values to the file. */
    public void save() { config.save(); }

    /** Takes a freshly read file: missing or invalid values are put back to their defaults and the file is saved. */
    public void acceptConfig(CommentedFileConfig file) {
        boolean corrected = false;
        for (ConfigValue<?> v : values) {
            if (v.read(file.get(v.path)) == null) {
                file.set(v.path, v.defaultValue);
                corrected = true;
            }
            file.setComment(v.path, v.comment);
        }
        sectionComments.forEach(file::setComment);
        config = file;
        if (corrected) file.save();
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment = "";

        /** The comment for the next pushed section or defined value. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /** The translation key the config screen shows; that screen is not here. */
        public Builder translation(String key) { return this; }

        public Builder push(String name) {
            path.add(name);
            if (!comment.isEmpty()) sectionComments.put(new ArrayList<>(path), comment);
            comment = "";
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(child(name), defaultValue, null, null, comment));
        }

        public <V extends Comparable<? super V>> ConfigValue<V> defineInRange(String name, V defaultValue, V min, V max, Class<V> type) {
            return add(new ConfigValue<>(child(name), defaultValue, min, max, comment + "\nRange: " + min + " ~ " + max));
        }

        private List<String> child(String name) {
            List<String> p = new ArrayList<>(path);
            p.add(name);
            return p;
        }

        private <T> ConfigValue<T> add(ConfigValue<T> v) {
            values.add(v);
            comment = "";
            return v;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(values, sectionComments);
            for (ConfigValue<?> v : values) v.spec = spec;
            return spec;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Comparable<Object> min, max;
        private final String comment;
        private ModConfigSpec spec;

        @SuppressWarnings("unchecked")
        ConfigValue(List<String> path, T defaultValue, Object min, Object max, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.min = (Comparable<Object>) min;
            this.max = (Comparable<Object>) max;
            this.comment = comment;
        }

        /** The value in the loaded file, or the default where it is missing or invalid. */
        public T get() {
            if (spec.config == null) throw new IllegalStateException("config " + path + " is not loaded");
            T v = read(spec.config.get(path));
            return v == null ? defaultValue : v;
        }

        public void set(T value) { spec.config.set(path, value); }

        /** {@code raw} as this value's type when it is one and lies in range, else null. */
        @SuppressWarnings("unchecked")
        private T read(Object raw) {
            if (raw instanceof Number n && defaultValue instanceof Integer) {
                if (n.longValue() != n.intValue()) return null;
                raw = n.intValue();
            }
            if (raw == null || raw.getClass() != defaultValue.getClass()) return null;
            if (min != null && (min.compareTo(raw) > 0 || max.compareTo(raw) < 0)) return null;
            return (T) raw;
        }
    }
}

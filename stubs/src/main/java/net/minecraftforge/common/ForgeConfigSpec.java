// Stand-in for Forge 1.20.1's net.minecraftforge.common.ForgeConfigSpec, written for RAD Companion from its calls.
package net.minecraftforge.common;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tomlj.Toml;
import org.tomlj.TomlArray;
import org.tomlj.TomlParseResult;

/**
 * A config spec: the values a Builder defined, each under a dotted path with its default and comment.
 * Values keep their defaults, and get() throws IllegalStateException, until {@link #load(Path)} has
 * read the spec's TOML file (or written it with the defaults when it does not exist).
 */
public class ForgeConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger("ForgeConfigSpec");

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String[]> sectionComments;
    private volatile boolean loaded;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String[]> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * This stub hands back a flat list of the defined values; Forge's getValues returns them as a
     * NightConfig config keyed by their paths.
     */
    public List<ConfigValue<?>> getValues() {
        return Collections.unmodifiableList(values);
    }

    /**
     * Reads the file: each value found with the right type (and in range, and passing the list check)
     * is taken, any other keeps its default. A file that does not exist is written with the defaults
     * and comments; a file with missing or wrong values is written again with the values now in use.
     * A file TOML cannot parse is left as it is and every value keeps its default.
     */
    public synchronized void load(Path file) {
        // This stub reads and writes the TOML file itself with tomlj; in Forge the spec is given
        // its config by Forge's config loading, which parses the file with NightConfig rather than
        // through a load method on the spec.
        for (ConfigValue<?> v : values) {
            v.reset();
        }
        boolean rewrite = true;
        if (Files.exists(file)) {
            rewrite = false;
            try {
                TomlParseResult toml = Toml.parse(file);
                if (toml.hasErrors()) {
                    LOGGER.error("Config file {} is not valid TOML ({}); using the defaults", file, toml.errors().get(0).toString());
                } else {
                    for (ConfigValue<?> v : values) {
                        Object raw;
                        try {
                            raw = toml.get(v.getPath());
                        } catch (RuntimeException notATable) {
                            raw = null;
                        }
                        if (raw == null) {
                            LOGGER.warn("Config file {}: {} is missing; using the default", file, Toml.joinKeyPath(v.getPath()));
                            rewrite = true;
                        } else if (!v.accept(plain(raw))) {
                            LOGGER.warn("Config file {}: {} = {} is not valid; using the default", file,
                                    Toml.joinKeyPath(v.getPath()), plain(raw));
                            rewrite = true;
                        }
                    }
                }
            } catch (IOException e) {
                LOGGER.error("Cannot read config file {}; using the defaults", file, e);
            }
        }
        loaded = true;
        if (rewrite) {
            save(file);
        }
    }

    /** Writes every value with its current value (its default until loaded) and the comments. */
    public synchronized void save(Path file) {
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            Files.writeString(file, toToml(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("Cannot write config file {}", file, e);
        }
    }

    private String toToml() {
        // Values grouped by their section, top-level values first (TOML wants them before any header).
        Map<List<String>, List<ConfigValue<?>>> bySection = new LinkedHashMap<>();
        bySection.put(List.of(), new ArrayList<>());
        for (List<String> section : sectionComments.keySet()) {
            bySection.computeIfAbsent(section, k -> new ArrayList<>());
        }
        for (ConfigValue<?> v : values) {
            List<String> path = v.getPath();
            bySection.computeIfAbsent(path.subList(0, path.size() - 1), k -> new ArrayList<>()).add(v);
        }
        StringBuilder out = new StringBuilder();
        for (Map.Entry<List<String>, List<ConfigValue<?>>> e : bySection.entrySet()) {
            List<String> section = e.getKey();
            String indent = "";
            if (!section.isEmpty()) {
                String[] comment = sectionComments.get(section);
                if (e.getValue().isEmpty() && comment == null) {
                    continue;
                }
                if (out.length() > 0) {
                    out.append('\n');
                }
                appendComment(out, "", comment);
                out.append('[');
                for (int i = 0; i < section.size(); i++) {
                    out.append(i == 0 ? "" : ".").append(key(section.get(i)));
                }
                out.append("]\n");
                indent = "\t";
            }
            for (ConfigValue<?> v : e.getValue()) {
                appendComment(out, indent, v.comment);
                String extra = v.extraComment();
                if (extra != null) {
                    out.append(indent).append("#").append(extra).append('\n');
                }
                out.append(indent).append(key(v.getPath().get(v.getPath().size() - 1))).append(" = ")
                        .append(tomlValue(v.value)).append('\n');
            }
        }
        return out.toString();
    }

    private static void appendComment(StringBuilder out, String indent, String[] comment) {
        if (comment == null) {
            return;
        }
        for (String c : comment) {
            for (String line : c.split("\n", -1)) {
                out.append(indent).append('#').append(line).append('\n');
            }
        }
    }

    private static String key(String k) {
        return k.matches("[A-Za-z0-9_-]+") ? k : "\"" + Toml.tomlEscape(k) + "\"";
    }

    private static String tomlValue(Object value) {
        if (value instanceof String s) {
            return "\"" + Toml.tomlEscape(s) + "\"";
        }
        if (value instanceof List<?> list) {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < list.size(); i++) {
                sb.append(i == 0 ? "" : ", ").append(tomlValue(list.get(i)));
            }
            return sb.append(']').toString();
        }
        if (value instanceof Enum<?> en) {
            return "\"" + en.name() + "\"";
        }
        return String.valueOf(value);
    }

    /** TOML arrays become plain lists; every other parsed value is kept as it is (Long, Double, Boolean, String). */
    private static Object plain(Object raw) {
        if (raw instanceof TomlArray array) {
            List<Object> list = new ArrayList<>();
            for (Object o : array.toList()) {
                list.add(plain(o));
            }
            return list;
        }
        return raw;
    }

    private static List<String> split(String path) {
        return List.of(path.split("\\."));
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String[]> sectionComments = new LinkedHashMap<>();
        private final List<String> current = new ArrayList<>();
        private String[] pendingComment;

        public Builder() {
        }

        /** The comment of the next define or push. */
        public Builder comment(String... comment) {
            pendingComment = comment;
            return this;
        }

        public Builder push(String path) {
            for (String part : split(path)) {
                current.add(part);
                List<String> section = List.copyOf(current);
                String[] existing = sectionComments.get(section);
                sectionComments.put(section, existing);
            }
            if (pendingComment != null) {
                sectionComments.put(List.copyOf(current), pendingComment);
                pendingComment = null;
            }
            return this;
        }

        public Builder pop() {
            if (current.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop a config section when none is pushed");
            }
            current.remove(current.size() - 1);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String path, T defaultValue) {
            if (defaultValue == null) {
                throw new IllegalArgumentException("Config value " + path + " needs a default");
            }
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<T>(fullPath(path), defaultValue, o -> type.isInstance(o) ? (T) o : null));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(fullPath(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, min, max));
        }

        /** A list whose every element must pass the validator; an empty list is allowed. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                                                                       Predicate<Object> elementValidator) {
            List<? extends T> def = List.copyOf(defaultValue);
            return add(new ConfigValue<List<? extends T>>(fullPath(path), def, o -> {
                if (!(o instanceof List<?> list)) {
                    return null;
                }
                for (Object element : list) {
                    if (!elementValidator.test(element)) {
                        return null;
                    }
                }
                @SuppressWarnings("unchecked")
                List<? extends T> checked = (List<? extends T>) List.copyOf(list);
                return checked;
            }));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values), new LinkedHashMap<>(sectionComments));
            for (ConfigValue<?> v : values) {
                v.spec = spec;
            }
            return spec;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(current);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            for (ConfigValue<?> v : values) {
                if (v.getPath().equals(value.getPath())) {
                    throw new IllegalArgumentException("Config value " + String.join(".", value.getPath()) + " is defined twice");
                }
            }
            value.comment = pendingComment;
            pendingComment = null;
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final java.util.function.Function<Object, T> checker;
        String[] comment;
        private ForgeConfigSpec spec;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue, java.util.function.Function<Object, T> checker) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.checker = checker;
            this.value = defaultValue;
        }

        /** The loaded value; throws IllegalStateException while the spec's file is not loaded. */
        @Override
        public T get() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        void reset() {
            value = defaultValue;
        }

        /** Takes a value read from the file when it is valid; false (the default stays) otherwise. */
        boolean accept(Object raw) {
            T checked = checker.apply(raw);
            if (checked == null) {
                return false;
            }
            value = checked;
            return true;
        }

        /** An extra comment line written under the value's own comment (the range of a number). */
        String extraComment() {
            return null;
        }

        @Override
        public String toString() {
            return String.join(".", path) + "=" + value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, o -> o instanceof Boolean b ? b : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, o -> o instanceof Long l && l >= min && l <= max ? (int) (long) l : null);
            this.min = min;
            this.max = max;
        }

        @Override
        String extraComment() {
            return "Range: " + min + " ~ " + max;
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        private final long min;
        private final long max;

        LongValue(List<String> path, long defaultValue, long min, long max) {
            super(path, defaultValue, o -> o instanceof Long l && l >= min && l <= max ? l : null);
            this.min = min;
            this.max = max;
        }

        @Override
        String extraComment() {
            return "Range: " + min + " ~ " + max;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max
                    ? n.doubleValue() : null);
            this.min = min;
            this.max = max;
        }

        @Override
        String extraComment() {
            return "Range: " + min + " ~ " + max;
        }
    }

    @Override
    public String toString() {
        return "ForgeConfigSpec" + Arrays.toString(values.toArray());
    }
}

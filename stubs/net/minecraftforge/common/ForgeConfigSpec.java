// Stand-in for Forge's ForgeConfigSpec: typed values with defaults and ranges in sections, kept in
// a night-config TOML file. A value's get() throws until the file is loaded, as in the game.
package net.minecraftforge.common;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    /** Loads the file: each missing or invalid value takes its default, then the file is written. */
    public void setConfig(CommentedFileConfig file) {
        file.load();
        for (ConfigValue<?> v : values) {
            Object raw = file.get(v.path);
            // This checks every value and always saves the file, while the game's spec saves only
            // after correcting a file that fails its checks.
            if (raw == null || !v.valid.test(raw)) file.set(v.path, v.def);
            if (v.comment != null) file.setComment(v.path, v.comment);
        }
        this.config = file;
        save();
    }

    public void save() { config.save(); }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T def;
        final String comment;
        final Predicate<Object> valid;
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, T def, String comment, Predicate<Object> valid) {
            this.path = path;
            this.def = def;
            this.comment = comment;
            this.valid = valid;
        }

        @Override
        public T get() {
            if (spec == null || spec.config == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            // This reads the file on every call, whereas the game's value caches the result until
            // the config reloads or set() is called.
            return convert(spec.config.get(path));
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) { return (T) raw; }

        public void set(T value) { spec.config.set(path, value); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int def, String comment, int min, int max) {
            super(path, def, comment, o -> o instanceof Number n && n.doubleValue() == n.intValue() && n.intValue() >= min && n.intValue() <= max);
        }

        @Override
        Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double def, String comment, double min, double max) {
            super(path, def, comment, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        @Override
        Double convert(Object raw) { return ((Number) raw).doubleValue(); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean def, String comment) { super(path, def, comment, o -> o instanceof Boolean); }
    }

    public static class Builder {
        private final Deque<String> section = new ArrayDeque<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /**
         * Here a pending comment is dropped and the name is taken as one path element, whereas the
         * game's builder attaches that comment to the section and splits a dotted name.
         */
        public Builder push(String name) {
            section.addLast(name);
            comment = null;
            return this;
        }

        public Builder pop() {
            section.removeLast();
            return this;
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(section);
            p.addAll(Arrays.asList(name.split("\\.")));
            return p;
        }

        private <V extends ConfigValue<?>> V add(V v) {
            values.add(v);
            comment = null;
            return v;
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(path(name), def, comment, min, max));
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(path(name), def, comment, min, max));
        }

        public BooleanValue define(String name, boolean def) { return add(new BooleanValue(path(name), def, comment)); }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values));
            values.forEach(v -> v.spec = spec);
            return spec;
        }
    }
}

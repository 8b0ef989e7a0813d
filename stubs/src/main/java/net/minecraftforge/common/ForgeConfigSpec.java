// Stand-in for Forge 1.20.1's net.minecraftforge.common.ForgeConfigSpec: a built list of
// config values, each with its path (sections + key), its default and, for numbers, its range.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * The values of one config file. A value holds its default until
 * {@link net.minecraftforge.fml.config.ConfigTracker#loadAll} reads the file; {@link #save} writes it.
 */
public final class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = Collections.unmodifiableList(new ArrayList<>(values));
        for (ConfigValue<?> v : values) v.spec = this;
    }

    /** Writes every value of this spec to its file. */
    public void save() {
        net.minecraftforge.fml.config.ConfigTracker.save(this);
    }

    /** Every value of this spec, in the order it was defined. */
    public List<ConfigValue<?>> getValues() {
        return values;
    }

    // ---- builder ----

    /** Defines values under the sections opened with {@link #push} and closed with {@link #pop}. */
    public static final class Builder {
        private final List<String> sections = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /** Comment lines for the next value or section. Only the source keeps them: no file is written. */
        public Builder comment(String... lines) {
            return this;
        }

        /** Opens a section; a dotted path opens one section per part. */
        public Builder push(String path) {
            sections.addAll(split(path));
            return this;
        }

        /** Closes the innermost section. */
        public Builder pop() {
            if (sections.isEmpty()) throw new IllegalStateException("pop() without push()");
            sections.remove(sections.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(fullPath(path), defaultValue));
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

        /** A list whose every element must pass {@code elementValidator} for a loaded list to be taken. */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                                                             Predicate<Object> elementValidator) {
            return add(new ListValue<>(fullPath(path), defaultValue, elementValidator));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private List<String> fullPath(String path) {
            List<String> out = new ArrayList<>(sections);
            out.addAll(split(path));
            return out;
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }
    }

    // ---- values ----

    /** One setting: its path, its default and its current value. */
    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private T value;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        /** Writes the value's whole file. */
        public void save() {
            spec.save();
        }

        /** Sections then key, e.g. {@code [sky, landingPadsEnabled]}. */
        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        public int min() { return min; }

        public int max() { return max; }
    }

    public static final class LongValue extends ConfigValue<Long> {
        private final long min, max;

        LongValue(List<String> path, long defaultValue, long min, long max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        public long min() { return min; }

        public long max() { return max; }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        public double min() { return min; }

        public double max() { return max; }
    }

    /** A list value and the test each loaded element must pass. */
    public static final class ListValue<T> extends ConfigValue<List<? extends T>> {
        private final Predicate<Object> elementValidator;

        ListValue(List<String> path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            super(path, defaultValue);
            this.elementValidator = elementValidator;
        }

        /** True when every element passes the validator. */
        public boolean accepts(List<?> list) {
            for (Object o : list) if (!elementValidator.test(o)) return false;
            return true;
        }
    }
}

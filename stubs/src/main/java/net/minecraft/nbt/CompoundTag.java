// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.CompoundTag: the NBT map from names to tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * A compound tag (type id 10). Typed getters give 0, "", an empty array or a new (unstored)
 * empty tag when the key is absent or holds another type; numbers convert between numeric types.
 * SNBT lists the keys sorted, quoting those that are not plain.
 */
public final class CompoundTag implements Tag {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, Tag> tags = new HashMap<>();

    @Override
    public byte m_7060_() {
        return 10;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    /** put: stores the tag, returning the one it replaces. */
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, tag);
    }

    /** merge: copies every entry of the other tag in, merging nested compounds. */
    public CompoundTag m_128391_(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.m_128391_(c);
            else tags.put(k, v.m_6426_());
        });
        return this;
    }

    /** putBoolean: stored as a byte 1 or 0. */
    public void m_128379_(String key, boolean value) {
        tags.put(key, ByteTag.m_128273_(value));
    }

    /** putInt. */
    public void m_128405_(String key, int value) {
        tags.put(key, IntTag.m_128679_(value));
    }

    /** putLong. */
    public void m_128356_(String key, long value) {
        tags.put(key, LongTag.m_128882_(value));
    }

    /** putDouble. */
    public void m_128347_(String key, double value) {
        tags.put(key, DoubleTag.m_128500_(value));
    }

    /** putString. */
    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.m_129297_(value));
    }

    /** putIntArray: stores the array itself. */
    public void m_128385_(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    /** putLongArray: stores the array itself. */
    public void m_128388_(String key, long[] value) {
        tags.put(key, new LongArrayTag(value));
    }

    /** putUUID: stored as four ints, most significant first. */
    public void m_128362_(String key, UUID id) {
        long hi = id.getMostSignificantBits();
        long lo = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo}));
    }

    /** contains. */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains(key, type): type 99 matches any number. */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) {
            return false;
        }
        return t.m_7060_() == type || type == 99 && t instanceof NumericTag;
    }

    /** hasUUID: whether the key holds a four-int array. */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag a && a.data.length == 4;
    }

    /** getUUID: throws IllegalArgumentException unless the key holds a four-int array. */
    public UUID m_128342_(String key) {
        if (!(tags.get(key) instanceof IntArrayTag a) || a.data.length != 4) {
            throw new IllegalArgumentException("Expected a UUID (an int array of 4) under " + key);
        }
        int[] d = a.data;
        return new UUID((long) d[0] << 32 | d[1] & 0xFFFFFFFFL, (long) d[2] << 32 | d[3] & 0xFFFFFFFFL);
    }

    /** getBoolean: whether the number stored under key has a non-zero low byte. */
    public boolean m_128471_(String key) {
        return tags.get(key) instanceof NumericTag n && n.m_7063_() != 0;
    }

    /** getInt. */
    public int m_128451_(String key) {
        return tags.get(key) instanceof NumericTag n ? n.m_7047_() : 0;
    }

    /** getLong. */
    public long m_128454_(String key) {
        return tags.get(key) instanceof NumericTag n ? n.m_7046_() : 0L;
    }

    /** getFloat. */
    public float m_128457_(String key) {
        return tags.get(key) instanceof NumericTag n ? (float) n.m_7061_() : 0F;
    }

    /** getDouble. */
    public double m_128459_(String key) {
        return tags.get(key) instanceof NumericTag n ? n.m_7061_() : 0.0;
    }

    /** getString. */
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.m_7916_() : "";
    }

    /** getIntArray: the stored array itself. */
    public int[] m_128465_(String key) {
        return tags.get(key) instanceof IntArrayTag a ? a.data : new int[0];
    }

    /** getLongArray: the stored array itself. */
    public long[] m_128467_(String key) {
        return tags.get(key) instanceof LongArrayTag a ? a.m_128851_() : new long[0];
    }

    /** getCompound: the stored compound, or a new empty one that is not stored. */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /**
     * getList: the stored list if it is empty or its elements have the given type, otherwise a
     * new empty list that is not stored.
     */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.type == type)) {
            return l;
        }
        return new ListTag();
    }

    /** getAllKeys: a live view of the keys. */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /** isEmpty. */
    public boolean m_128456_() {
        return tags.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        List<String> keys = new ArrayList<>(tags.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder("{");
        for (String k : keys) {
            sb.append(sb.length() == 1 ? "" : ",");
            sb.append(PLAIN_KEY.matcher(k).matches() ? k : StringTag.quote(k));
            sb.append(':').append(tags.get(k));
        }
        return sb.append('}').toString();
    }

    /** putFloat. */
    public void m_128350_(String key, float value) {
        tags.put(key, FloatTag.m_128566_(value));
    }
}

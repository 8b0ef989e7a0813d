// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ListTag: an NBT list of one element type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A list tag (type id 9). All elements share one type, fixed by the first one added and
 * cleared when the list becomes empty; adding another type throws, as in vanilla.
 */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    /** The element type id, 0 while empty. */
    byte type;

    @Override
    public byte m_7060_() {
        return 9;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) {
            copy.list.add(t.m_6426_());
        }
        copy.type = type;
        return copy;
    }

    /** getCompound: the compound at i, or a new empty one if there is none. */
    public CompoundTag m_128728_(int i) {
        if (i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c) {
            return c;
        }
        return new CompoundTag();
    }

    /** getString: the text at i (SNBT for a non-string element), or "" if out of range. */
    public String m_128778_(int i) {
        if (i >= 0 && i < list.size()) {
            Tag t = list.get(i);
            return t.m_7060_() == 8 ? t.m_7916_() : t.toString();
        }
        return "";
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag get(int i) {
        return list.get(i);
    }

    @Override
    public Tag set(int i, Tag tag) {
        checkType(tag);
        return list.set(i, tag);
    }

    @Override
    public void add(int i, Tag tag) {
        checkType(tag);
        list.add(i, tag);
    }

    @Override
    public Tag remove(int i) {
        Tag old = list.remove(i);
        if (list.isEmpty()) {
            type = 0;
        }
        return old;
    }

    private void checkType(Tag tag) {
        byte id = tag.m_7060_();
        if (type == 0) {
            type = id;
        } else if (type != id) {
            throw new UnsupportedOperationException(
                    "Trying to add tag of type " + id + " to list of " + type);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            sb.append(i == 0 ? "" : ",").append(list.get(i));
        }
        return sb.append(']').toString();
    }
}

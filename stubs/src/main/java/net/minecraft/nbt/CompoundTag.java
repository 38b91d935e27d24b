// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named tags (type id 10). A getter for a missing key or a tag of another type gives 0, false, "",
 * or a new empty compound, array or list.
 */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return 10;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    public void m_128365_(String key, Tag tag) {
        tags.put(key, tag);
    }

    public void m_128344_(String key, byte value) {
        tags.put(key, new ValueTag(1, value));
    }

    public void m_128379_(String key, boolean value) {
        m_128344_(key, (byte) (value ? 1 : 0));
    }

    public void m_128405_(String key, int value) {
        tags.put(key, new ValueTag(3, value));
    }

    public void m_128356_(String key, long value) {
        tags.put(key, new ValueTag(4, value));
    }

    public void m_128359_(String key, String value) {
        tags.put(key, new ValueTag(8, value));
    }

    public void m_128385_(String key, int[] value) {
        tags.put(key, new ValueTag(11, value));
    }

    public void m_128388_(String key, long[] value) {
        tags.put(key, new ValueTag(12, value));
    }

    /** contains(key) */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains(key, type id) */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && tag.getId() == type;
    }

    private Object value(String key, int... types) {
        Tag tag = tags.get(key);
        if (tag instanceof ValueTag v) {
            for (int type : types) {
                if (v.getId() == type) {
                    return v.value;
                }
            }
        }
        return null;
    }

    private long number(String key) {
        return value(key, 1, 3, 4) instanceof Number n ? n.longValue() : 0;
    }

    public int m_128451_(String key) {
        return (int) number(key);
    }

    public long m_128454_(String key) {
        return number(key);
    }

    public boolean m_128471_(String key) {
        // Minecraft reads the number as a byte first, so an int of 256 is false there but true
        // here.
        return number(key) != 0;
    }

    public String m_128461_(String key) {
        return value(key, 8) instanceof String s ? s : "";
    }

    public int[] m_128465_(String key) {
        return value(key, 11) instanceof int[] a ? a : new int[0];
    }

    public long[] m_128467_(String key) {
        return value(key, 12) instanceof long[] a ? a : new long[0];
    }

    /** The compound stored under the key, or a new detached empty one. */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list stored under the key when every element has the given type id, else a new empty list. */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && list.stream().allMatch(t -> t.getId() == elementType)) {
            return list;
        }
        return new ListTag();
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
        return tags.toString();
    }
}

// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Objects;

/** A leaf tag: a number (byte, int, long), a string or an int/long array, told apart by its type id. */
public final class ValueTag implements Tag {
    private final byte id;
    final Object value;

    ValueTag(int id, Object value) {
        this.id = (byte) id;
        this.value = value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public ValueTag copy() {
        return value instanceof int[] a ? new ValueTag(id, a.clone())
                : value instanceof long[] a ? new ValueTag(id, a.clone()) : this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueTag t && t.id == id && Objects.deepEquals(t.value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[]{value});
    }

    @Override
    public String toString() {
        return value instanceof int[] a ? Arrays.toString(a) : value instanceof long[] a ? Arrays.toString(a)
                : value instanceof String s ? '"' + s + '"' : String.valueOf(value);
    }
}

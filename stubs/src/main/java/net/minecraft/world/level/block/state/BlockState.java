// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;

/** An immutable block plus property values; equal when block and values are equal. */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("No property " + property + " on " + this);
        }
        return (T) values.get(property);
    }

    /** This state with one value changed. */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property) || !property.values().contains(value)) {
            throw new IllegalArgumentException("Cannot set " + property + " to " + value + " on " + this);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        // This builds a new object on each call, unlike Minecraft, where states are shared
        // instances; compare states here with equals, not ==.
        return new BlockState(block, changed);
    }

    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    /** Can be replaced: air only. */
    public boolean m_247087_() {
        // This ignores the block; in Minecraft, blocks made replaceable, such as water or tall
        // grass, also return true.
        return m_60795_();
    }

    /** Face sturdy: any block but air and blocks made with noOcclusion. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        // This ignores level, pos and face; Minecraft tests the block's support shape against the
        // given face instead.
        return !m_60795_() && !block.properties.noOcclusion;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(block) * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(String.valueOf(block));
        values.forEach((p, v) -> text.append(text.indexOf("[") < 0 ? "[" : ",").append(p).append('=')
                .append(String.valueOf(v).toLowerCase()));
        return values.isEmpty() ? text.toString() : text + "]";
    }
}

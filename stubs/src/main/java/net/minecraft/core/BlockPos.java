// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.core;

import java.util.Iterator;

/** An immutable block position. */
public final class BlockPos {
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int m_123341_() {
        return x;
    }

    public int m_123342_() {
        return y;
    }

    public int m_123343_() {
        return z;
    }

    /** offset */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    /** The neighbour on that side. */
    public BlockPos m_121945_(Direction d) {
        return m_7918_(d.stepX(), d.stepY(), d.stepZ());
    }

    public BlockPos m_7494_() {
        return m_7918_(0, 1, 0);
    }

    public BlockPos m_7495_() {
        return m_7918_(0, -1, 0);
    }

    /** immutable: positions already are. */
    public BlockPos m_7949_() {
        return this;
    }

    /** Squared distance between the two positions. */
    public double m_123331_(BlockPos o) {
        double dx = x - o.x;
        double dy = y - o.y;
        double dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Every position of the box between two corners (both included), x fastest, then y, then z. */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        int x0 = Math.min(a.x, b.x);
        int y0 = Math.min(a.y, b.y);
        int z0 = Math.min(a.z, b.z);
        long sx = Math.abs(a.x - b.x) + 1L;
        long sy = Math.abs(a.y - b.y) + 1L;
        long count = sx * sy * (Math.abs(a.z - b.z) + 1L);
        return () -> new Iterator<>() {
            private long i;

            @Override
            public boolean hasNext() {
                return i < count;
            }

            @Override
            public BlockPos next() {
                long k = i++;
                // Each step gives a new position; Minecraft reuses one mutable position, so
                // callers keep only immutable copies.
                return new BlockPos(x0 + (int) (k % sx), y0 + (int) (k / sx % sy), z0 + (int) (k / sx / sy));
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (x * 31 + y) * 31 + z;
    }

    @Override
    public String toString() {
        return x + " " + y + " " + z;
    }
}

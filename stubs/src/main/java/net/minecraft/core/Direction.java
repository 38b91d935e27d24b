// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.core;

import java.util.Locale;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private static final Direction[] BY_YAW = {SOUTH, WEST, NORTH, EAST};
    private final int x;
    private final int y;
    private final int z;

    Direction(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int stepX() {
        return x;
    }

    public int stepY() {
        return y;
    }

    public int stepZ() {
        return z;
    }

    /** The opposite direction (the constants come in opposite pairs). */
    public Direction m_122424_() {
        return values()[ordinal() ^ 1];
    }

    /** The horizontal direction faced at this yaw: 0 south, 90 west, 180 north, 270 east. */
    public static Direction m_122364_(double yaw) {
        return BY_YAW[(int) Math.floor(yaw / 90.0 + 0.5) & 3];
    }

    /** Lower-case name, e.g. "north". */
    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}

// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.inventory;

import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** A menu's place in the world. */
public final class ContainerLevelAccess {
    private final Level level;
    private final BlockPos pos;

    private ContainerLevelAccess(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    /** create */
    public static ContainerLevelAccess m_39289_(Level level, BlockPos pos) {
        return new ContainerLevelAccess(level, pos);
    }

    /** evaluate: the function's result at the place, or the default when it gives null. */
    public <T> T m_39299_(BiFunction<Level, BlockPos, T> function, T defaultValue) {
        T result = function.apply(level, pos);
        return result == null ? defaultValue : result;
    }
}

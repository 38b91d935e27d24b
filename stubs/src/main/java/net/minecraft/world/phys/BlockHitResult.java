// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Where a player's click hit a block. */
public class BlockHitResult {
    private final Direction face;
    private final BlockPos pos;

    /**
     * Location and inside are dropped, unlike the game's result.
     */
    public BlockHitResult(Vec3 location, Direction face, BlockPos pos, boolean inside) {
        this.face = face;
        this.pos = pos;
    }

    public BlockPos m_82425_() {
        return pos;
    }

    public Direction m_82434_() {
        return face;
    }
}

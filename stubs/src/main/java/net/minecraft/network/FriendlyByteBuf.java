// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.core.BlockPos;

/** The data a server sends with a menu: written, then read back in the same order. */
public class FriendlyByteBuf {
    private final Queue<Integer> data = new ArrayDeque<>();

    /** Host side. */
    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        data.add(pos.m_123341_());
        data.add(pos.m_123342_());
        data.add(pos.m_123343_());
        return this;
    }

    /** readBlockPos */
    public BlockPos m_130135_() {
        return new BlockPos(data.remove(), data.remove(), data.remove());
    }
}

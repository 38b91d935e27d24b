// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    public final BlockEntityType<?> type;
    @Nullable
    public Level f_58857_;
    public final BlockPos f_58858_;

    /**
     * The state is ignored, while the game's block entity keeps it.
     */
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
    }

    public BlockPos m_58899_() {
        return f_58858_;
    }

    public void setLevel(Level level) {
        f_58857_ = level;
    }

    /** Saves to a new tag through m_183515_. */
    public CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    protected void m_183515_(CompoundTag tag) {
    }

    public void m_142466_(CompoundTag tag) {
    }

    /** Called when the block entity leaves the level. */
    public void m_7651_() {
    }

    /** Nothing to mark: saving is done on demand. */
    public void m_6596_() {
    }
}

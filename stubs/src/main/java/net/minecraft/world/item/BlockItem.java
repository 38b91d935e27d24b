// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** The item of a block (it becomes the block's item). */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        block.item = this;
    }

    public Block m_40614_() {
        return block;
    }

    /** May replace the place context; null means no placement. */
    @Nullable
    public BlockPlaceContext m_7732_(BlockPlaceContext context) {
        return context;
    }

    /**
     * Places the block: m_7732_ may replace the context, the block's m_5573_ gives the state, which
     * is set at the context's clicked position when that position can be replaced.
     */
    public InteractionResult place(BlockPlaceContext context) {
        BlockPlaceContext placed = m_7732_(context);
        if (placed == null) {
            return InteractionResult.FAIL;
        }
        Level level = placed.m_43725_();
        BlockPos pos = placed.m_8083_();
        BlockState state = level.m_8055_(pos).m_247087_() ? block.m_5573_(placed) : null;
        if (state == null) {
            return InteractionResult.FAIL;
        }
        level.m_46597_(pos, state);
        // The stack is not shrunk; Minecraft takes one item unless in creative.
        return InteractionResult.SUCCESS;
    }
}

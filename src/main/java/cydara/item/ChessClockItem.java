/*
 * Block item for a chess clock that, when used on or against a chess board, moves the placement to
 * a spot beside that board. The overridden m_7732_ first tries redirectToBoardClockPosition and
 * keeps the original context whenever that returns null. The redirect finds a complete board from
 * the clicked block and aligns it with ChessBoardStructure.alignToWhiteSetup. It then asks
 * BoardAnchors for one anchor on each side and tries the side nearer the click before the other.
 */
package cydara.item;

import cydara.game.BoardAnchors;
import cydara.game.ChessBoardStructure;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class ChessClockItem extends BlockItem {
    /**
     * Given to BoardAnchors for both side anchors, so both candidate spots sit at the same offset
     * from the board.
     */
    private static final int CLOCK_DISTANCE_FROM_BOARD = 3;

    public ChessClockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /**
     * Placements that touch no board square, find no complete board or find no usable side spot go
     * ahead at the clicked position unchanged.
     */
    @Override
    @Nullable
    public BlockPlaceContext m_7732_(BlockPlaceContext context) {
        BlockPlaceContext redirected = redirectToBoardClockPosition(context);
        return super.m_7732_(redirected == null ? context : redirected);
    }

    @Nullable
    private BlockPlaceContext redirectToBoardClockPosition(BlockPlaceContext context) {
        Level level = context.m_43725_();
        BlockPos clickedPos = context.m_8083_();
        // The clicked position is where the clock would go; the block that was clicked lies
        // against the clicked face, so a click on a board square is found one step back.
        boolean clickedBoard = ChessBoardStructure.isBoardSquare(level.m_8055_(clickedPos));
        BlockPos adjacentPos = clickedPos.m_121945_(context.m_43719_().m_122424_());
        boolean adjacentBoard = ChessBoardStructure.isBoardSquare(level.m_8055_(adjacentPos));

        if (!clickedBoard && !adjacentBoard) {
            return null;
        }

        // When both positions are board squares, the clicked position is used as the starting
        // point for detection.
        ChessBoardStructure.DetectedBoard detected = ChessBoardStructure.findCompleteBoard(level,
                clickedBoard ? clickedPos : adjacentPos);
        if (detected == null) {
            return null;
        }

        // The anchors are taken from the aligned board, so the 1 and -1 sides are relative to that
        // alignment, not to where the player stands.
        ChessBoardStructure.DetectedBoard oriented = ChessBoardStructure.alignToWhiteSetup(level, detected);
        BlockPos targetPos = chooseClockSidePosition(context, level, oriented);
        if (targetPos == null) {
            return null;
        }

        // The new hit targets the chosen position with the UP face and keeps the level, player,
        // hand and item of the original context.
        BlockHitResult redirectedHit = new BlockHitResult(Vec3.m_82512_(targetPos), Direction.UP, targetPos, false);
        return new BlockPlaceContext(level, context.m_43723_(), context.m_43724_(), context.m_43722_(), redirectedHit);
    }

    @Nullable
    private BlockPos chooseClockSidePosition(BlockPlaceContext context, Level level,
                                             ChessBoardStructure.DetectedBoard board) {
        BlockPos rightSide = BoardAnchors.clockAnchorBetweenPlayers(board, 1, CLOCK_DISTANCE_FROM_BOARD);
        BlockPos leftSide = BoardAnchors.clockAnchorBetweenPlayers(board, -1, CLOCK_DISTANCE_FROM_BOARD);
        BlockPos preferred = nearestToReference(context.m_8083_(), rightSide, leftSide);
        // On equal distances nearestToReference returns its first argument, so the right side is
        // tried first.
        BlockPos fallback = preferred.equals(rightSide) ? leftSide : rightSide;

        if (canPlaceClockAt(level, preferred)) {
            return preferred;
        }
        if (canPlaceClockAt(level, fallback)) {
            return fallback;
        }
        return null;
    }

    /**
     * A spot qualifies only when its own state passes m_247087_ and the block below passes
     * m_60783_ for its UP face.
     */
    private boolean canPlaceClockAt(Level level, BlockPos targetPos) {
        BlockState targetState = level.m_8055_(targetPos);
        if (!targetState.m_247087_()) {
            return false;
        }
        BlockPos supportPos = targetPos.m_7495_();
        return level.m_8055_(supportPos).m_60783_(level, supportPos, Direction.UP);
    }

    private static BlockPos nearestToReference(BlockPos referencePos, BlockPos first, BlockPos second) {
        double firstDistance = first.m_123331_(referencePos);
        double secondDistance = second.m_123331_(referencePos);
        return firstDistance <= secondDistance ? first : second;
    }
}

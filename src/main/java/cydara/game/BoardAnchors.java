/*
 * Computes world positions around a detected chess board. Each position is built from board
 * squares and the board's file and rank step vectors, so it follows whatever orientation the board
 * was aligned to. Distances below 1 are raised to 1, so an anchor never sits directly over a board
 * square.
 */
package cydara.game;

import net.minecraft.core.BlockPos;

public final class BoardAnchors {
    private BoardAnchors() {
    }

    public static BlockPos opponentAvatarAnchor(ChessBoardStructure.DetectedBoard board, int distanceFromBlackEdge) {
        // Rank steps point from rank 1 toward rank 8, so adding them to e8 moves past the black
        // edge. For example, rank step (0,1), e8 at z=7 and distance 3 give z=10, one block higher
        // than e8.
        int distance = Math.max(1, distanceFromBlackEdge);
        BlockPos e8 = board.squarePos(ChessBoard.parseSquare("e8"));
        int x = e8.m_123341_() + board.rankStepX() * distance;
        int z = e8.m_123343_() + board.rankStepZ() * distance;
        return new BlockPos(x, e8.m_123342_() + 1, z);
    }

    public static BlockPos clockAnchorBetweenPlayers(ChessBoardStructure.DetectedBoard board, int sideSign, int distanceFromBoard) {
        return sideFlankAnchor(board, normalizeSideSign(sideSign), distanceFromBoard);
    }

    public static int clockSideSign(ChessBoardStructure.DetectedBoard board, BlockPos clockPos) {
        BlockPos boardCenter = board.center();
        int dx = clockPos.m_123341_() - boardCenter.m_123341_();
        int dz = clockPos.m_123343_() - boardCenter.m_123343_();
        // Projects the clock's offset from the board center onto the file axis. A non-negative
        // value means the h-file side and gives +1; this includes a clock exactly level with the
        // center.
        int dotOnFileAxis = dx * board.fileStepX() + dz * board.fileStepZ();
        return dotOnFileAxis >= 0 ? 1 : -1;
    }

    public static BlockPos capturedRackAnchorOppositeClock(ChessBoardStructure.DetectedBoard board, BlockPos clockPos, int distanceFromBoard) {
        int oppositeSide = -clockSideSign(board, clockPos);
        return sideFlankAnchor(board, oppositeSide, distanceFromBoard);
    }

    /**
     * Side +1 extends outward from h4 along the file direction, and side -1 extends backward from
     * a4, each one block up. With file step (1,0), h4 at x=107 and distance 2, the anchor is at
     * x=109.
     */
    private static BlockPos sideFlankAnchor(ChessBoardStructure.DetectedBoard board, int sideSign, int distanceFromBoard) {
        int distance = Math.max(1, distanceFromBoard);
        if (sideSign >= 0) {
            BlockPos h4 = board.squarePos(ChessBoard.parseSquare("h4"));
            int x = h4.m_123341_() + board.fileStepX() * distance;
            int z = h4.m_123343_() + board.fileStepZ() * distance;
            return new BlockPos(x, h4.m_123342_() + 1, z);
        }

        BlockPos a4 = board.squarePos(ChessBoard.parseSquare("a4"));
        int x = a4.m_123341_() - board.fileStepX() * distance;
        int z = a4.m_123343_() - board.fileStepZ() * distance;
        return new BlockPos(x, a4.m_123342_() + 1, z);
    }

    private static int normalizeSideSign(int sideSign) {
        return sideSign >= 0 ? 1 : -1;
    }

    /**
     * Shifts origin by whole file and rank steps in board space and by yOffset vertically.
     */
    public static BlockPos offset(ChessBoardStructure.DetectedBoard board, BlockPos origin, int fileSteps, int rankSteps, int yOffset) {
        int x = origin.m_123341_() + fileSteps * board.fileStepX() + rankSteps * board.rankStepX();
        int z = origin.m_123343_() + fileSteps * board.fileStepZ() + rankSteps * board.rankStepZ();
        return new BlockPos(x, origin.m_123342_() + yOffset, z);
    }
}

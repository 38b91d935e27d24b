/*
 * Finds 8x8 checkerboards of this mod's square blocks in the world and maps between chess squares
 * and block positions. findCompleteBoard scans around a clock, tests each candidate origin with
 * validateBoard and keeps the board whose center is closest. validateBoard always returns a
 * default basis with a1 at the origin corner. alignToWhiteSetup then picks, from the eight
 * orientations of that footprint, the one that puts d1 under the only white queen and best matches
 * white's starting pieces. DetectedBoard holds the footprint, a1 and step vectors, converts
 * squares in both directions and round-trips through NBT.
 */
package cydara.game;

import cydara.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class ChessBoardStructure {
    private static final int SEARCH_RADIUS = 10;
    private static final int SEARCH_VERTICAL_RADIUS = 2;

    private ChessBoardStructure() {
    }

    /**
     * Each theme maps to its own light and dark square blocks. CLASSIC reuses those square blocks
     * for its border, while WOOD has separate border blocks.
     */
    public enum BoardTheme {
        CLASSIC,
        WOOD;

        public Block lightSquareBlock() {
            return this == WOOD ? ModBlocks.BOARD_WOOD_WHITE.get() : ModBlocks.BOARD_WHITE.get();
        }

        public Block darkSquareBlock() {
            return this == WOOD ? ModBlocks.BOARD_WOOD_BLACK.get() : ModBlocks.BOARD_BLACK.get();
        }

        public Block borderLightBlock() {
            return this == WOOD ? ModBlocks.BOARD_WOOD_BORDER_LIGHT.get() : lightSquareBlock();
        }

        public Block borderDarkBlock() {
            return this == WOOD ? ModBlocks.BOARD_WOOD_BORDER_DARK.get() : darkSquareBlock();
        }

        @Nullable
        public static BoardTheme fromSquareBlock(Block block) {
            if (block == ModBlocks.BOARD_WHITE.get() || block == ModBlocks.BOARD_BLACK.get()) {
                return CLASSIC;
            }
            if (block == ModBlocks.BOARD_WOOD_WHITE.get() || block == ModBlocks.BOARD_WOOD_BLACK.get()) {
                return WOOD;
            }
            return null;
        }
    }

    /**
     * Tries every origin in a 21x21 horizontal area over 5 layers around the clock, 2,205 origins,
     * each checking up to 64 blocks. validateBoard only extends toward +X and +Z, so a board is
     * found only from its minimum corner. A larger checkered area produces several overlapping
     * boards, and the one whose center is nearest the clock wins, with the first found kept on
     * ties. Returns null for a null level or when nothing validates.
     */
    public static DetectedBoard findCompleteBoard(Level level, BlockPos clockPos) {
        if (level == null) {
            return null;
        }

        DetectedBoard bestBoard = null;
        double bestDistance = Double.MAX_VALUE;

        for (int y = clockPos.m_123342_() - SEARCH_VERTICAL_RADIUS; y <= clockPos.m_123342_() + SEARCH_VERTICAL_RADIUS; y++) {
            for (int x = clockPos.m_123341_() - SEARCH_RADIUS; x <= clockPos.m_123341_() + SEARCH_RADIUS; x++) {
                for (int z = clockPos.m_123343_() - SEARCH_RADIUS; z <= clockPos.m_123343_() + SEARCH_RADIUS; z++) {
                    BlockPos origin = new BlockPos(x, y, z);
                    DetectedBoard detectedBoard = validateBoard(level, origin);
                    if (detectedBoard == null) {
                        continue;
                    }

                    double distance = detectedBoard.center().m_123331_(clockPos);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        bestBoard = detectedBoard;
                    }
                }
            }
        }

        return bestBoard;
    }

    /**
     * A block counts as a board square when it is the light or dark square of any theme.
     */
    public static boolean isBoardSquare(BlockState state) {
        return BoardTheme.fromSquareBlock(state.m_60734_()) != null;
    }

    /**
     * Revalidates from minCorner, so this returns true whenever a complete checkerboard still
     * starts there, even if its theme has changed.
     */
    public static boolean isBoardIntact(Level level, DetectedBoard board) {
        if (level == null || board == null) {
            return false;
        }
        return validateBoard(level, board.minCorner()) != null;
    }

    /**
     * Returns the input unchanged when level or board is null, when there is no white queen or
     * more than one, or when no orientation places d1 under the queen. Otherwise the highest score
     * wins, and ties keep the orientation that comes earlier in orientations().
     */
    public static DetectedBoard alignToWhiteSetup(Level level, DetectedBoard board) {
        if (level == null || board == null) {
            return board;
        }

        BlockPos whiteQueenSquare = findSingleWhiteQueenSquare(level, board);
        if (whiteQueenSquare == null) {
            return board;
        }

        int d1 = ChessBoard.parseSquare("d1");
        DetectedBoard best = board;
        int bestScore = Integer.MIN_VALUE;
        for (DetectedBoard candidate : board.orientations()) {
            if (!candidate.squarePos(d1).equals(whiteQueenSquare)) {
                continue;
            }

            int score = scoreWhiteStartingLayout(level, candidate);
            if (score > bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    @Nullable
    private static BlockPos findSingleWhiteQueenSquare(Level level, DetectedBoard board) {
        BlockPos found = null;
        int count = 0;
        Block expectedWhiteQueen = ModBlocks.blockForPiece(new ChessBoard.Piece(ChessBoard.PlayerSide.WHITE, ChessBoard.PieceType.QUEEN), board.theme());
        for (int square = 0; square < 64; square++) {
            Block block = level.m_8055_(board.squarePos(square).m_7494_()).m_60734_();
            if (block == expectedWhiteQueen) {
                found = board.squarePos(square);
                count++;
                if (count > 1) {
                    return null;
                }
            }
        }
        return count == 1 ? found : null;
    }

    /**
     * Scores a candidate against the white pieces of a freshly built ChessBoard. Each square
     * holding the expected block adds 2, each holding some other white piece block subtracts 1,
     * and anything else adds nothing. For example, 14 matches and 2 other white pieces give 28 - 2
     * = 26.
     */
    private static int scoreWhiteStartingLayout(Level level, DetectedBoard board) {
        ChessBoard expected = new ChessBoard();
        int score = 0;
        for (int square = 0; square < 64; square++) {
            ChessBoard.Piece piece = expected.pieceAt(square);
            if (piece == null || piece.side() != ChessBoard.PlayerSide.WHITE) {
                continue;
            }

            Block expectedBlock = ModBlocks.blockForPiece(piece, board.theme());
            Block actualBlock = level.m_8055_(board.squarePos(square).m_7494_()).m_60734_();
            if (actualBlock == expectedBlock) {
                score += 2;
            } else if (ModBlocks.isWhitePieceBlock(actualBlock)) {
                score -= 1;
            }
        }
        return score;
    }

    private static DetectedBoard validateBoard(Level level, BlockPos origin) {
        BlockState originState = level.m_8055_(origin);
        if (!isBoardSquare(originState)) {
            return null;
        }
        BoardTheme boardTheme = BoardTheme.fromSquareBlock(originState.m_60734_());
        if (boardTheme == null) {
            return null;
        }
        // The origin's colour fixes the parity: squares where dx+dz is even must share it and odd
        // ones must take the other colour. A board may therefore start on either colour, but all
        // 64 squares must belong to one theme.
        boolean originIsWhite = originState.m_60734_() == boardTheme.lightSquareBlock();

        for (int dx = 0; dx < 8; dx++) {
            for (int dz = 0; dz < 8; dz++) {
                BlockPos currentPos = origin.m_7918_(dx, 0, dz);
                BlockState currentState = level.m_8055_(currentPos);
                boolean expectedWhite = ((dx + dz) & 1) == 0 ? originIsWhite : !originIsWhite;
                if (expectedWhite && currentState.m_60734_() != boardTheme.lightSquareBlock()) {
                    return null;
                }
                if (!expectedWhite && currentState.m_60734_() != boardTheme.darkSquareBlock()) {
                    return null;
                }
            }
        }

        // Default basis: files run along +X and ranks along +Z with a1 at the origin.
        // alignToWhiteSetup may later replace it.
        return new DetectedBoard(origin, origin.m_7918_(7, 0, 7), origin, 1, 0, 0, 1, boardTheme);
    }

    public record DetectedBoard(BlockPos minCorner,
                                BlockPos oppositeCorner,
                                BlockPos a1,
                                int fileStepX,
                                int fileStepZ,
                                int rankStepX,
                                int rankStepZ,
                                BoardTheme theme) {
        /**
         * Uses min and max because the corners may be stored in either order, and requires the
         * exact Y of the board layer.
         */
        public boolean contains(BlockPos pos) {
            int minX = Math.min(minCorner.m_123341_(), oppositeCorner.m_123341_());
            int maxX = Math.max(minCorner.m_123341_(), oppositeCorner.m_123341_());
            int minZ = Math.min(minCorner.m_123343_(), oppositeCorner.m_123343_());
            int maxZ = Math.max(minCorner.m_123343_(), oppositeCorner.m_123343_());
            int y = minCorner.m_123342_();
            return pos.m_123342_() == y
                    && pos.m_123341_() >= minX && pos.m_123341_() <= maxX
                    && pos.m_123343_() >= minZ && pos.m_123343_() <= maxZ;
        }

        public int squareAt(BlockPos pos) {
            if (!contains(pos)) {
                return -1;
            }

            // Invert the file/rank step basis to map a world offset back to board coordinates.
            int det = fileStepX * rankStepZ - fileStepZ * rankStepX;
            // A zero determinant means the steps are parallel or zero, so no square can be
            // recovered.
            if (det == 0) {
                return -1;
            }

            int dx = pos.m_123341_() - a1.m_123341_();
            int dz = pos.m_123343_() - a1.m_123343_();
            // With file step (0,1) and rank step (1,0), det is -1. An offset of dx=2, dz=5 gives
            // file (0-5)/-1=5 and rank (-2+0)/-1=2, so the square is 2*8+5=21, which squarePos
            // maps back to the same offset.
            int file = (dx * rankStepZ - dz * rankStepX) / det;
            int rank = (-dx * fileStepZ + dz * fileStepX) / det;
            // Rejects positions inside the footprint that the basis still maps outside 0..7, which
            // happens when a1 and the steps do not line up with the corners.
            if (file < 0 || file > 7 || rank < 0 || rank > 7) {
                return -1;
            }
            return rank * 8 + file;
        }

        /**
         * Square numbers are rank*8+file. Out-of-range numbers fall back to a1 rather than
         * throwing.
         */
        public BlockPos squarePos(int square) {
            if (square < 0 || square >= 64) {
                return a1;
            }

            int file = square & 7;
            int rank = square >> 3;
            int x = a1.m_123341_() + file * fileStepX + rank * rankStepX;
            int z = a1.m_123343_() + file * fileStepZ + rank * rankStepZ;
            return new BlockPos(x, a1.m_123342_(), z);
        }

        /**
         * Integer division truncates, so an 8-wide footprint from X=0 to X=7 has its center at
         * X=3.
         */
        public BlockPos center() {
            return new BlockPos((minCorner.m_123341_() + oppositeCorner.m_123341_()) / 2, minCorner.m_123342_(), (minCorner.m_123343_() + oppositeCorner.m_123343_()) / 2);
        }

        public Component summary() {
            return Component.m_237110_("text.cydara.board_summary",
                    minCorner.m_123341_(), minCorner.m_123342_(), minCorner.m_123343_(),
                    oppositeCorner.m_123341_(), oppositeCorner.m_123342_(), oppositeCorner.m_123343_());
        }

        /**
         * Builds all eight bases an 8x8 footprint allows: each corner as a1, paired with the two
         * perpendicular step choices that point into the board. The first entry repeats
         * validateBoard's default when minCorner is the smaller corner.
         */
        public List<DetectedBoard> orientations() {
            int minX = Math.min(minCorner.m_123341_(), oppositeCorner.m_123341_());
            int maxX = Math.max(minCorner.m_123341_(), oppositeCorner.m_123341_());
            int minZ = Math.min(minCorner.m_123343_(), oppositeCorner.m_123343_());
            int maxZ = Math.max(minCorner.m_123343_(), oppositeCorner.m_123343_());
            int y = minCorner.m_123342_();

            BlockPos c00 = new BlockPos(minX, y, minZ);
            BlockPos c70 = new BlockPos(maxX, y, minZ);
            BlockPos c07 = new BlockPos(minX, y, maxZ);
            BlockPos c77 = new BlockPos(maxX, y, maxZ);

            List<DetectedBoard> orientations = new ArrayList<>(8);
            orientations.add(new DetectedBoard(minCorner, oppositeCorner, c00, 1, 0, 0, 1, theme));
            orientations.add(new DetectedBoard(minCorner, oppositeCorner, c00, 0, 1, 1, 0, theme));
            orientations.add(new DetectedBoard(minCorner, oppositeCorner, c70, -1, 0, 0, 1, theme));
            orientations.add(new DetectedBoard(minCorner, oppositeCorner, c70, 0, 1, -1, 0, theme));
            orientations.add(new DetectedBoard(minCorner, oppositeCorner, c07, 1, 0, 0, -1, theme));
            orientations.add(new DetectedBoard(minCorner, oppositeCorner, c07, 0, -1, 1, 0, theme));
            orientations.add(new DetectedBoard(minCorner, oppositeCorner, c77, -1, 0, 0, -1, theme));
            orientations.add(new DetectedBoard(minCorner, oppositeCorner, c77, 0, -1, -1, 0, theme));
            return orientations;
        }

        /**
         * Places the clock beyond h1 along the file direction and one block up, with the distance
         * raised to at least 1.
         */
        public BlockPos preferredClockPos(int distanceFromBoard) {
            int safeDistance = Math.max(1, distanceFromBoard);
            BlockPos h1 = squarePos(ChessBoard.parseSquare("h1"));
            int x = h1.m_123341_() + fileStepX * safeDistance;
            int z = h1.m_123343_() + fileStepZ * safeDistance;
            return new BlockPos(x, h1.m_123342_() + 1, z);
        }

        /**
         * Collects the ring one block outside the footprint at board height. That is 10 positions
         * on each Z edge and 8 on each X side, 36 in all, with each corner added once.
         */
        public List<BlockPos> annotationBorderPositions() {
            List<BlockPos> border = new ArrayList<>(40);
            int minX = Math.min(minCorner.m_123341_(), oppositeCorner.m_123341_()) - 1;
            int maxX = Math.max(minCorner.m_123341_(), oppositeCorner.m_123341_()) + 1;
            int minZ = Math.min(minCorner.m_123343_(), oppositeCorner.m_123343_()) - 1;
            int maxZ = Math.max(minCorner.m_123343_(), oppositeCorner.m_123343_()) + 1;
            int y = minCorner.m_123342_();

            for (int x = minX; x <= maxX; x++) {
                border.add(new BlockPos(x, y, minZ));
                border.add(new BlockPos(x, y, maxZ));
            }
            for (int z = minZ + 1; z < maxZ; z++) {
                border.add(new BlockPos(minX, y, z));
                border.add(new BlockPos(maxX, y, z));
            }
            return border;
        }

        /**
         * Stores the corners, a1, the four steps and the theme name as flat integer and string
         * entries that load reads back.
         */
        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("MinX", minCorner.m_123341_());
            tag.m_128405_("MinY", minCorner.m_123342_());
            tag.m_128405_("MinZ", minCorner.m_123343_());
            tag.m_128405_("MaxX", oppositeCorner.m_123341_());
            tag.m_128405_("MaxY", oppositeCorner.m_123342_());
            tag.m_128405_("MaxZ", oppositeCorner.m_123343_());
            tag.m_128405_("A1X", a1.m_123341_());
            tag.m_128405_("A1Y", a1.m_123342_());
            tag.m_128405_("A1Z", a1.m_123343_());
            tag.m_128405_("FileStepX", fileStepX);
            tag.m_128405_("FileStepZ", fileStepZ);
            tag.m_128405_("RankStepX", rankStepX);
            tag.m_128405_("RankStepZ", rankStepZ);
            tag.m_128359_("Theme", theme.name());
            return tag;
        }

        /**
         * A missing or unrecognized Theme falls back to CLASSIC, so data without a usable theme
         * still loads.
         */
        public static DetectedBoard load(CompoundTag tag) {
            BoardTheme boardTheme = BoardTheme.CLASSIC;
            if (tag.m_128425_("Theme", 8)) {
                try {
                    boardTheme = BoardTheme.valueOf(tag.m_128461_("Theme"));
                } catch (IllegalArgumentException ignored) {
                    boardTheme = BoardTheme.CLASSIC;
                }
            }
            return new DetectedBoard(
                    new BlockPos(tag.m_128451_("MinX"), tag.m_128451_("MinY"), tag.m_128451_("MinZ")),
                    new BlockPos(tag.m_128451_("MaxX"), tag.m_128451_("MaxY"), tag.m_128451_("MaxZ")),
                    new BlockPos(tag.m_128451_("A1X"), tag.m_128451_("A1Y"), tag.m_128451_("A1Z")),
                    tag.m_128451_("FileStepX"),
                    tag.m_128451_("FileStepZ"),
                    tag.m_128451_("RankStepX"),
                    tag.m_128451_("RankStepZ"),
                    boardTheme
            );
        }
    }
}

/*
 * Lays a chessboard of board blocks in a Host's level and checks that ChessBoardStructure finds it
 * from a clock position, turns it so White's pieces sit on the first ranks, and maps squares to
 * block positions and back. It also checks that BoardAnchors places the avatar, the clock and the
 * captured-piece rack relative to the board. A DetectedBoard holds the two corner squares, the a1
 * square, the x and z steps for files and ranks, and a theme. Square indices run rank × 8 + file,
 * so d1 is 3.
 */
package cydara.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cydara.game.ChessBoardStructure.BoardTheme;
import cydara.game.ChessBoardStructure.DetectedBoard;
import java.util.HashSet;
import java.util.List;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import standin.Host;

/** ChessBoardStructure and BoardAnchors on a board laid in the host's level. */
class BoardRulesTest {
    private static final String[] BACK = {"rook", "knight", "bishop", "queen", "king", "bishop", "knight", "rook"};
    private static final BlockPos CLOCK = new BlockPos(10, 2, 3);

    /** The squares at y 1 from 0 0 to 7 7 and White's pieces on the z=0 side, or on the z=7 side seen from beyond it. */
    private static Host board(boolean whiteAtZ7) {
        Host h = new Host();
        for (int x = 0; x < 8; x++) {
            for (int z = 0; z < 8; z++) {
                h.setblock(x, 1, z, (x + z) % 2 == 0 ? "cydara:board_black" : "cydara:board_white");
            }
            h.setblock(whiteAtZ7 ? 7 - x : x, 2, whiteAtZ7 ? 7 : 0, "cydara:white_" + BACK[x]);
            h.setblock(x, 2, whiteAtZ7 ? 6 : 1, "cydara:white_pawn");
        }
        return h;
    }

    private static BlockPos pos(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    @Test
    void detectsOnlyACompleteBoard() {
        Host h = board(false);
        // The search starts from the block beside the board that the anchors test later derives as
        // the clock spot for this layout.
        DetectedBoard found = ChessBoardStructure.findCompleteBoard(h.level, CLOCK);
        assertEquals(new DetectedBoard(pos(0, 1, 0), pos(7, 1, 7), pos(0, 1, 0), 1, 0, 0, 1, BoardTheme.CLASSIC), found);
        assertEquals(found, ChessBoardStructure.alignToWhiteSetup(h.level, found), "White already on the a1 side");
        assertTrue(ChessBoardStructure.isBoardIntact(h.level, found));
        h.setblock(5, 1, 2, "minecraft:stone");
        // One wrong square block is enough to make detection fail and to make the intact check
        // fail on the stored board.
        assertNull(ChessBoardStructure.findCompleteBoard(h.level, CLOCK));
        assertFalse(ChessBoardStructure.isBoardIntact(h.level, found));
    }

    @Test
    void orientationsAlignToWhiteAndMapSquares() {
        Host h = board(true);
        DetectedBoard found = ChessBoardStructure.findCompleteBoard(h.level, CLOCK);
        DetectedBoard aligned = ChessBoardStructure.alignToWhiteSetup(h.level, found);
        // Aligned to the flipped setup, a1 moves to the far corner and both steps become −1. So
        // d1, file 3 rank 0, lands at x 7 − 3 = 4, z 7.
        assertEquals(new DetectedBoard(pos(0, 1, 0), pos(7, 1, 7), pos(7, 1, 7), -1, 0, 0, -1, BoardTheme.CLASSIC), aligned);
        assertEquals(pos(4, 1, 7), aligned.squarePos(ChessBoard.parseSquare("d1")));
        // e2 is file 4 rank 1: x 7 − 4 = 3, z 7 − 1 = 6.
        assertEquals(pos(3, 1, 6), aligned.squarePos(ChessBoard.parseSquare("e2")));
        List<DetectedBoard> orientations = found.orientations();
        // Each of the eight distinct orientations must map all 64 squares out and back to the same
        // index, and must report −1 for blocks beside or above the square layer.
        assertEquals(8, new HashSet<>(orientations).size());
        for (DetectedBoard board : orientations) {
            for (int square = 0; square < 64; square++) {
                assertEquals(square, board.squareAt(board.squarePos(square)), board + " " + square);
            }
            assertEquals(-1, board.squareAt(pos(8, 1, 3)), "off the board");
            assertEquals(-1, board.squareAt(pos(3, 2, 3)), "above the board");
        }
        // On the unaligned board, d3 is file 3 rank 2: 2 × 8 + 3 = 19.
        assertEquals(19, found.squareAt(pos(3, 1, 2)));
    }

    @Test
    void anchorsFollowTheBoard() {
        DetectedBoard board = new DetectedBoard(pos(0, 1, 0), pos(7, 1, 7), pos(0, 1, 0), 1, 0, 0, 1, BoardTheme.CLASSIC);
        // The avatar stands two blocks past the eighth rank on the e-file and one block above the
        // squares: x 4, y 2, z 7 + 2.
        assertEquals(pos(4, 2, 9), BoardAnchors.opponentAvatarAnchor(board, 2));
        // The sign picks the h-file side (x 7 + 3) or the a-file side (x 0 − 3), on rank 4 (z 3).
        assertEquals(pos(10, 2, 3), BoardAnchors.clockAnchorBetweenPlayers(board, 1, 3));
        assertEquals(pos(-3, 2, 3), BoardAnchors.clockAnchorBetweenPlayers(board, -1, 3));
        assertEquals(1, BoardAnchors.clockSideSign(board, pos(3, 2, 12)), "the centre line counts as the h-file side");
        assertEquals(-1, BoardAnchors.clockSideSign(board, pos(-3, 2, 3)));
        // The rack goes on the side opposite to whichever side the clock is found on.
        assertEquals(pos(-3, 2, 3), BoardAnchors.capturedRackAnchorOppositeClock(board, pos(10, 2, 3), 3));
        assertEquals(pos(10, 2, 3), BoardAnchors.capturedRackAnchorOppositeClock(board, pos(-3, 2, 3), 3));

        Host h = board(true);
        DetectedBoard turned = ChessBoardStructure.alignToWhiteSetup(h.level, ChessBoardStructure.findCompleteBoard(h.level, CLOCK));
        // On the turned board, e8 is file 4 rank 7, at x 7 − 4 = 3 and z 7 − 7 = 0, so two past it
        // is z −2.
        assertEquals(pos(3, 2, -2), BoardAnchors.opponentAvatarAnchor(turned, 2), "past e8, away from White");
        // The h-file lies at x 0 here, so three past it is x −3, and rank 4 is z 7 − 3 = 4.
        assertEquals(pos(-3, 2, 4), BoardAnchors.clockAnchorBetweenPlayers(turned, 1, 3), "past the h-file at rank 4");
        assertEquals(-1, BoardAnchors.clockSideSign(turned, pos(10, 2, 4)));
        assertEquals(pos(-3, 2, 4), BoardAnchors.capturedRackAnchorOppositeClock(turned, pos(10, 2, 4), 3));
    }
}

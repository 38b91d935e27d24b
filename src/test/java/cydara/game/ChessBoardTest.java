/*
 * Exercises ChessBoard's move rules and its FEN and UCI text forms. Positions come from fen, moves
 * go through play as space-separated UCI strings, and most checks compare the board's FEN after a
 * move. That FEN shows castling rights, the en passant square and both move counters at once.
 * Square indices run rank × 8 + file from a1, so e2 is 12 and e8 is 60.
 */
package cydara.game;

import static cydara.game.ChessBoard.PieceType.KNIGHT;
import static cydara.game.ChessBoard.PieceType.PAWN;
import static cydara.game.ChessBoard.PieceType.QUEEN;
import static cydara.game.ChessBoard.PlayerSide.BLACK;
import static cydara.game.ChessBoard.PlayerSide.WHITE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ChessBoardTest {
    private static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

    /**
     * Loads the text onto a fresh board. A malformed text leaves the starting position, as
     * fenRoundTripAndMalformedFen shows.
     */
    static ChessBoard fen(String fen) {
        ChessBoard board = new ChessBoard();
        board.loadFromFen(fen);
        return board;
    }

    /**
     * Applies each move in order and returns only the last move's result. apply throws
     * IllegalArgumentException for an illegal move, so a bad script stops the test at that move.
     */
    static ChessBoard.MoveResult play(ChessBoard board, String moves) {
        ChessBoard.MoveResult result = null;
        for (String uci : moves.trim().split("\\s+")) {
            result = board.apply(board.parseUci(uci));
        }
        return result;
    }

    private static Set<String> movesFrom(ChessBoard board, String square) {
        return board.legalMovesFrom(ChessBoard.parseSquare(square)).stream()
                .map(ChessBoard.Move::toUci).collect(Collectors.toSet());
    }

    /** The castling moves open to the king on its home square, as "K", "Q", "KQ" or "". */
    private static String castles(String fen) {
        ChessBoard board = fen(fen);
        String home = board.sideToMove() == WHITE ? "1" : "8";
        Set<String> moves = movesFrom(board, "e" + home);
        return (moves.contains("e" + home + "g" + home) ? "K" : "")
                + (moves.contains("e" + home + "c" + home) ? "Q" : "");
    }

    @Test
    void castlingRightsAndCastlingThroughCheck() {
        ChessBoard board = fen("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1");
        assertEquals("KQ", castles(board.toFen()));
        play(board, "e1g1");
        // Castling is a quiet king move: the half-move counter goes to 1, the full-move number
        // stays 1 until Black moves, and both of White's rights are lost.
        assertEquals("r3k2r/8/8/8/8/8/8/R4RK1 b kq - 1 1", board.toFen());
        play(board, "h8h7");
        // Moving the h8 rook removes only Black's king-side right, and Black's move raises the
        // full-move number to 2.
        assertEquals("r3k3/7r/8/8/8/8/8/R4RK1 w q - 2 2", board.toFen());
        // Capturing the a8 rook takes black's queen-side right.
        play(board, "a1a8");
        // The capture resets the half-move counter to 0.
        assertEquals("R3k3/7r/8/8/8/8/8/5RK1 b - - 0 2", board.toFen());
        ChessBoard queenSide = fen("r3k2r/8/8/8/8/8/8/R3K2R b KQkq - 0 1");
        play(queenSide, "e8c8");
        // Queen-side castling puts the king on c8 and the rook on d8.
        assertEquals("2kr3r/8/8/8/8/8/8/R3K2R w KQ - 1 2", queenSide.toFen());
        play(queenSide, "a1a2");
        // Moving the a1 rook takes White's queen-side right and keeps the king-side one.
        assertEquals("2kr3r/8/8/8/8/8/R7/4K2R b K - 2 2", queenSide.toFen());

        // f1 attacked (crossed), e1 attacked (in check), g1 attacked (landing square).
        assertEquals("Q", castles("4k3/8/8/5r2/8/8/8/R3K2R w KQ - 0 1"));
        assertEquals("", castles("4k3/8/8/4r3/8/8/8/R3K2R w KQ - 0 1"));
        assertEquals("Q", castles("4k3/8/8/6r1/8/8/8/R3K2R w KQ - 0 1"));
        // An attacked b1 does not matter, since the king never crosses it; an occupied b1 does.
        assertEquals("KQ", castles("4k3/8/8/1r6/8/8/8/R3K2R w KQ - 0 1"));
        assertEquals("K", castles("4k3/8/8/8/8/8/8/RN2K2R w KQ - 0 1"));
        assertEquals("", castles("4k3/8/8/8/8/8/8/R3K2R w - - 0 1"));
        // With Black to move, the d1 rook attacks d8, a square the king crosses on its way to c8,
        // so only king-side castling stays open.
        assertEquals("K", castles("r3k2r/8/8/8/8/8/8/3RK3 b kq - 0 1"));
    }

    @Test
    void enPassant() {
        ChessBoard board = new ChessBoard();
        play(board, "e2e4 a7a6 e4e5 d7d5");
        // The double step d7d5 sets d6 as the en passant square and resets the half-move counter.
        assertEquals("rnbqkbnr/1pp1pppp/p7/3pP3/8/8/PPPP1PPP/RNBQKBNR w KQkq d6 0 3", board.toFen());
        assertEquals(Set.of("e5e6", "e5d6"), movesFrom(board, "e5"));
        ChessBoard.MoveResult result = play(board, "e5d6");
        // The captured pawn stood on d5, not on the empty d6 square where the capturing pawn
        // lands.
        assertEquals(new ChessBoard.Piece(BLACK, PAWN), result.capturedPiece());
        assertEquals("rnbqkbnr/1pp1pppp/p2P4/8/8/8/PPPP1PPP/RNBQKBNR b KQkq - 0 3", board.toFen());

        ChessBoard late = new ChessBoard();
        play(late, "e2e4 a7a6 e4e5 d7d5 h2h3 h7h6");
        // Two moves later the right has lapsed, since only the move right after the double step
        // allows the capture.
        assertEquals(Set.of("e5e6"), movesFrom(late, "e5"));

        // Taking en passant would open the fifth rank to the rook on h5.
        assertEquals(Set.of("e5e6"), movesFrom(fen("8/8/8/K2pP2r/8/8/8/7k w - d6 0 1"), "e5"));

        ChessBoard black = fen("4k3/8/8/8/3Pp3/8/8/4K3 b - d3 0 1");
        play(black, "e4d3");
        // Black's capture on d3 removes the d4 pawn, and Black's move raises the full-move number
        // to 2.
        assertEquals("4k3/8/8/8/8/3p4/8/4K3 w - - 0 2", black.toFen());
    }

    @Test
    void promotion() {
        ChessBoard board = fen("k2r4/4P3/8/8/8/8/8/4K3 w - - 0 1");
        // Both the straight push and the capture on d8 come with all four promotion pieces.
        assertEquals(Set.of("e7e8q", "e7e8r", "e7e8b", "e7e8n", "e7d8q", "e7d8r", "e7d8b", "e7d8n"),
                movesFrom(board, "e7"));
        // Without a suffix, a move to the last rank parses as a queen promotion; e7 is 52 and e8
        // is 60.
        assertEquals(new ChessBoard.Move(52, 60, QUEEN), board.parseUci("e7e8"));
        // The copy is promoted while the original keeps its pawn for the next check.
        ChessBoard queen = board.copy();
        play(queen, "e7e8");
        assertEquals("k2rQ3/8/8/8/8/8/8/4K3 b - - 0 1", queen.toFen());
        // The suffix may be upper case, and e7d8 captures the rook on square 59.
        ChessBoard.MoveResult result = board.apply(board.parseUci("e7d8N"));
        assertEquals(new ChessBoard.Move(52, 59, KNIGHT), result.move());
        assertEquals("k2N4/8/8/8/8/8/8/4K3 b - - 0 1", board.toFen());

        ChessBoard black = fen("4k3/8/8/8/8/8/p7/4K3 b - - 5 9");
        result = play(black, "a2a1");
        assertTrue(result.check());
        // The new queen checks along the first rank. The pawn move resets the half-move counter,
        // and Black's move takes the full-move number to 10.
        assertEquals("4k3/8/8/8/8/8/8/q3K3 w - - 0 10", black.toFen());
    }

    @Test
    void checkmateAndStalemate() {
        ChessBoard board = new ChessBoard();
        ChessBoard.MoveResult mate = play(board, "f2f3 e7e5 g2g4 d8h4");
        assertTrue(mate.check());
        // In this line the queen on h4 mates, and a mated side has no legal moves.
        assertTrue(mate.checkmate());
        assertFalse(mate.stalemate());
        assertTrue(board.isInCheck(WHITE));
        assertTrue(board.legalMoves().isEmpty());

        ChessBoard check = new ChessBoard();
        ChessBoard.MoveResult checkOnly = play(check, "e2e4 f7f6 d1h5");
        assertTrue(checkOnly.check());
        assertFalse(checkOnly.checkmate());
        // The queen on h5 checks along the emptied e8–h5 diagonal, and g6 is the only reply.
        assertEquals(List.of(check.parseUci("g7g6")), check.legalMoves());

        ChessBoard stale = fen("7k/8/5QK1/8/8/8/8/8 w - - 0 1");
        ChessBoard.MoveResult stalemate = play(stale, "f6f7");
        // The queen on f7 leaves the king on h8 no square to go to, and gives no check.
        assertTrue(stalemate.stalemate());
        assertFalse(stalemate.check());
        assertFalse(stalemate.checkmate());
        assertTrue(stale.legalMoves().isEmpty());
        assertFalse(stale.isInCheck(BLACK));
    }

    @Test
    void insufficientMaterial() {
        for (String drawn : List.of("4k3/8/8/8/8/8/8/4K3", "4k3/8/8/8/8/8/8/2B1K3", "4kb2/8/8/8/8/8/8/2B1K3",
                "1n2k3/8/8/8/8/8/8/1N2K3", "4k3/8/8/8/8/8/8/1N2KN2")) {
            // The drawn cases are bare kings, king and one bishop, bishops on c1 and f8 (both dark
            // squares), a knight each, and two knights against a bare king.
            assertTrue(fen(drawn + " w - - 0 1").isInsufficientMaterial(), drawn);
        }
        for (String playable : List.of("4k3/8/8/8/8/8/4P3/4K3", "2b1k3/8/8/8/8/8/8/2B1K3", "1n2k3/8/8/8/8/8/8/2B1K3",
                "4k3/8/8/8/8/8/8/1NB1K3")) {
            // The playable cases are any pawn, bishops on opposite colours (c1 dark, c8 light),
            // knight against bishop, and knight with bishop.
            assertFalse(fen(playable + " w - - 0 1").isInsufficientMaterial(), playable);
        }
    }

    @Test
    void fenRoundTripAndMalformedFen() {
        assertEquals(START, new ChessBoard().toFen());
        for (String text : List.of(START, "r3k2r/pp3ppp/2n5/3pP3/8/8/PPP2PPP/R3K2R w Kq d6 12 40",
                "8/8/8/8/8/8/8/K6k b - - 99 120")) {
            // Each text must come back unchanged, including a Kq right and a d6 en passant square.
            assertEquals(text, fen(text).toFen());
        }
        // That en passant square is live: the e5 pawn may take on d6.
        assertTrue(movesFrom(fen("r3k2r/pp3ppp/2n5/3pP3/8/8/PPP2PPP/R3K2R w Kq d6 12 40"), "e5").contains("e5d6"));
        ChessBoard counters = new ChessBoard();
        play(counters, "g1f3 g8f6 f3g1");
        // Three quiet knight moves give a half-move counter of 3 and a full-move number of 2 after
        // Black's reply, with Black to move.
        assertEquals("rnbqkb1r/pppppppp/5n2/8/8/8/PPPPPPPP/RNBQKBNR b KQkq - 3 2", counters.toFen());
        // Missing counters read as 0 and 1.
        assertEquals("4k3/8/8/8/8/8/8/4K3 b - - 0 1", fen("4k3/8/8/8/8/8/8/4K3 b - -").toFen());

        // The malformed texts are, in order: seven ranks, an unknown piece letter, nine squares in
        // a rank, seven squares in a rank, a non-numeric counter, too few fields, and empty text.
        List<String> malformed = List.of(
                "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP w KQkq - 0 1",
                "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNX w KQkq - 0 1",
                "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNRR w KQkq - 0 1",
                "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBN w KQkq - 0 1",
                "4k3/8/8/8/8/8/8/4K3 w - - x 1",
                "4k3/8/8/8/8/8/8/4K3 w -",
                "");
        for (String text : malformed) {
            ChessBoard board = fen("4k3/8/8/8/8/8/8/4K3 b - - 7 30");
            board.loadFromFen(text);
            // A rejected text resets the board to the starting position rather than keeping the
            // earlier Black-to-move position.
            assertEquals(START, board.toFen(), text);
        }
        ChessBoard nullText = fen("4k3/8/8/8/8/8/8/4K3 b - - 7 30");
        nullText.loadFromFen(null);
        assertEquals(START, nullText.toFen());
    }

    @Test
    void uciParsingErrors() {
        ChessBoard board = new ChessBoard();
        // The rejected strings are null, empty, too short, too long, off-board files and ranks, a
        // move from the empty e3, an unknown suffix, and promotion to king or pawn.
        for (String bad : new String[]{null, "", "e2", "e2e4q1", "i2i4", "e2e0", "e3e4", "e2e4x", "e7e8k", "e7e8p"}) {
            assertNull(board.parseUci(bad), bad);
        }
        // Surrounding spaces and upper case are accepted, and a move that is not a promotion
        // carries a null piece.
        assertEquals(new ChessBoard.Move(12, 28, null), board.parseUci(" E2E4 "));
        // Parsing does not check legality; apply does and leaves the board untouched.
        for (String illegal : new String[]{"e2e5", "e2e4q", "e7e5", "e1e2"}) {
            ChessBoard.Move move = board.parseUci(illegal);
            assertFalse(board.isLegalMove(move), illegal);
            assertThrows(IllegalArgumentException.class, () -> board.apply(move), illegal);
            assertEquals(START, board.toFen());
        }
    }
}

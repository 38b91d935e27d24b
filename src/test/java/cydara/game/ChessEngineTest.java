/*
 * Checks ChessEngine.chooseMove, whose third argument is a time budget in milliseconds. The result
 * must be a mating move when one exists, a book move from the start, a legal move within the
 * budget, or null when the side to move has no moves.
 */
package cydara.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

class ChessEngineTest {
    @Test
    void matesInOneTakesBookMoveAndGivesNullWithoutMoves() {
        // Taking the knight wins material, but only the back-rank mate ends the game.
        ChessBoard backRank = ChessBoardTest.fen("6k1/5ppp/8/4n3/8/3N4/8/R5K1 w - - 0 1");
        assertEquals("a1a8", ChessEngine.chooseMove(backRank, 5, 300).toUci());

        // Out of the book the search would think for the whole budget; the book answers at once.
        long start = System.nanoTime();
        ChessBoard.Move opening = ChessEngine.chooseMove(new ChessBoard(), 10, 400);
        long elapsedMillis = (System.nanoTime() - start) / 1_000_000L;
        assertTrue(Set.of("e2e4", "d2d4", "c2c4", "g1f3").contains(opening.toUci()), opening.toUci());
        assertTrue(elapsedMillis < 200, "took " + elapsedMillis + " ms");

        // Black to move is stalemated: g7, g8 and h7 are all covered by the queen or the king, so
        // there is no move to return.
        assertNull(ChessEngine.chooseMove(ChessBoardTest.fen("7k/5Q2/6K1/8/8/8/8/8 b - - 0 1"), 5, 300));
    }

    @Test
    void keepsTheTimeBudget() {
        ChessBoard board = ChessBoardTest.fen("r1bq1rk1/pp2bppp/2n1pn2/3p4/2PP4/2N1PN2/PP1B1PPP/R2QKB1R w KQ - 0 8");
        long start = System.nanoTime();
        ChessBoard.Move move = ChessEngine.chooseMove(board, 10, 150);
        long elapsedMillis = (System.nanoTime() - start) / 1_000_000L;
        assertTrue(board.isLegalMove(move), String.valueOf(move));
        // The move must be legal even when the budget cuts the search short, and the total time
        // may exceed 150 ms by at most another 150.
        assertTrue(elapsedMillis < 150 + 150, "took " + elapsedMillis + " ms for a 150 ms budget");
    }
}

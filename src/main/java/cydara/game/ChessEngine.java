package cydara.game;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

/**
 * Computer opponent: the opening book first, then an iterative-deepening negamax with alpha-beta
 * built on ChessBoard's public move API. Every call creates its own search state, so two worker
 * threads can search at the same time without sharing anything mutable.
 */
public final class ChessEngine {
    /**
     * Mate scores are MATE_SCORE minus a ply count below 1,000, so they always land above
     * MATE_THRESHOLD. INFINITY exceeds every real score.
     */
    private static final int MATE_SCORE = 100_000;
    private static final int INFINITY = 1_000_000;
    // Any score beyond this is a forced mate rather than a material count.
    private static final int MATE_THRESHOLD = MATE_SCORE - 1_000;
    /**
     * This sentinel must be tested before any use, because negating Integer.MIN_VALUE overflows
     * back to itself.
     */
    private static final int NOT_TERMINAL = Integer.MIN_VALUE;
    /**
     * Caps the capture sequence followed beyond the nominal depth, so long exchanges cannot blow
     * up the search.
     */
    private static final int MAX_QUIESCENCE_PLY = 4;
    // Indexed by PieceType ordinal: KING, QUEEN, ROOK, BISHOP, KNIGHT, PAWN. The king has no
    // material value because it can never be traded.
    private static final int[] PIECE_VALUES = {0, 900, 500, 330, 320, 100};
    // Root noise in centipawns for difficulty 1..10; weak levels pick among near-equal moves.
    private static final int[] ROOT_NOISE_CP = {120, 90, 65, 45, 30, 20, 12, 6, 2, 0};
    // Below this much non-pawn material (both sides together) the king should come to the centre.
    private static final int ENDGAME_MATERIAL = 2_600;

    /**
     * This is an absolute System.nanoTime value, not a duration.
     */
    private final long deadlineNanos;
    private final boolean useQuiescence;
    // True while depth 1 runs: that depth must finish, so running out of time only cuts the
    // quiescence search short instead of aborting.
    private boolean mandatoryDepth = true;

    private ChessEngine(long deadlineNanos, boolean useQuiescence) {
        this.deadlineNanos = deadlineNanos;
        this.useQuiescence = useQuiescence;
    }

    /**
     * Returns a legal move for the side to move, or null when it has none. The budget is counted
     * from entry, so the book lookup is included in it.
     */
    @Nullable
    public static ChessBoard.Move chooseMove(ChessBoard board, int difficulty, long budgetMillis) {
        long start = System.nanoTime();
        // The difficulty is clamped to 1..10. For example, 0 becomes 1 and 15 becomes 10.
        int level = Math.max(1, Math.min(10, difficulty));

        // Stronger levels stay in book longer; weaker ones stray from the main line more often.
        ChessBoard.Move bookMove = OpeningBook.pickMove(board, 2 * level + 2, (11 - level) * 60);
        // For example, level 1 asks the book for 4 and 600, and level 10 asks for 22 and 60.
        if (bookMove != null) {
            return bookMove;
        }

        List<ChessBoard.Move> moves = board.legalMoves();
        if (moves.isEmpty()) {
            return null;
        }

        // A forced move needs no search, and answering at once saves the server the budget.
        if (moves.size() == 1) {
            return moves.get(0);
        }

        // A zero or negative budget still gets 1 ms. Milliseconds are converted to nanoseconds
        // here.
        long deadline = start + Math.max(1L, budgetMillis) * 1_000_000L;
        // Quiescence makes the engine see through exchanges, which the lowest levels should not.
        ChessEngine engine = new ChessEngine(deadline, level >= 4);
        // The depth limit is 1, 3 and 6 at levels 1, 5 and 10, and the noise table is indexed from
        // 0.
        return engine.searchRoot(board, moves, 1 + level / 2, ROOT_NOISE_CP[level - 1]);
    }

    private ChessBoard.Move searchRoot(ChessBoard board, List<ChessBoard.Move> moves, int maxDepth, int noise) {
        // Root children are applied once and reused by every depth, since apply is expensive.
        List<RootChild> children = new ArrayList<>(moves.size());
        for (ChessBoard.Move move : moves) {
            ChessBoard child = board.copy();
            ChessBoard.MoveResult result = child.apply(move);
            // The noise is drawn once per move so that every depth ranks the same shuffled list.
            int bonus = noise > 0 ? ThreadLocalRandom.current().nextInt(noise + 1) : 0;
            children.add(new RootChild(move, child, result, bonus));
        }
        // Moves are ordered against the parent board, since orderScore reads the pieces standing
        // before the move.
        children.sort(Comparator.comparingInt((RootChild child) -> -orderScore(board, child.move())));

        // Depth 1 cannot time out while mandatoryDepth is set, so this fallback is always replaced
        // by a searched move.
        ChessBoard.Move bestMove = children.get(0).move();
        for (int depth = 1; depth <= maxDepth; ++depth) {
            RootChild iterationBest = null;
            int alpha = -INFINITY;
            try {
                for (RootChild child : children) {
                    // The bonus shifts the window: bonus + score beats alpha exactly when score
                    // beats alpha - bonus.
                    int score = child.bonus()
                            + this.scoreAfter(child.board(), child.result(), depth - 1, alpha - child.bonus(), INFINITY, 1);
                    // The first child is always taken. A later one must score strictly higher, so
                    // ties keep the earlier move, which is the previous best from depth 2 onwards.
                    if (iterationBest == null || score > alpha) {
                        alpha = score;
                        iterationBest = child;
                    }
                }
            } catch (SearchTimeout timeout) {
                // An unfinished depth is discarded; the last completed one stands.
                break;
            }

            // From here on, any depth may be aborted by the deadline.
            this.mandatoryDepth = false;
            bestMove = iterationBest.move();
            // Searching the previous best first gives the next depth a tight window early.
            children.remove(iterationBest);
            children.add(0, iterationBest);
            // Iterative deepening finds the shortest forced mate first, so a deeper search adds
            // nothing, and starting one after the deadline would only be thrown away.
            if (alpha >= MATE_THRESHOLD || this.timeUp()) {
                break;
            }
        }

        return bestMove;
    }

    /**
     * Scores a position just reached by a move, from the point of view of the side that made it,
     * within that side's window.
     */
    private int scoreAfter(ChessBoard child, ChessBoard.MoveResult result, int depth, int alpha, int beta, int ply) {
        // Mate and draws are scored before depth is checked, so a leaf never evaluates a finished
        // game.
        int terminal = terminalScore(child, result, ply);
        if (terminal != NOT_TERMINAL) {
            return terminal;
        }

        if (depth <= 0) {
            // The window is swapped and negated because the child position is scored from the
            // opponent's side.
            return this.useQuiescence ? -this.quiescence(child, -beta, -alpha, ply, 0) : -evaluate(child);
        }

        return -this.negamax(child, depth, -beta, -alpha, ply);
    }

    private int negamax(ChessBoard board, int depth, int alpha, int beta, int ply) {
        // During the mandatory depth the search runs past the deadline rather than abort.
        if (this.timeUp() && !this.mandatoryDepth) {
            throw new SearchTimeout();
        }

        List<ChessBoard.Move> moves = board.legalMoves();
        // The MoveResult flags normally catch mate and stalemate before this node is entered.
        if (moves.isEmpty()) {
            // A mated side to move scores negative, and the nearer the mate the lower the score.
            // Stalemate scores 0.
            return board.isInCheck(board.sideToMove()) ? -(MATE_SCORE - ply) : 0;
        }

        moves.sort(Comparator.comparingInt((ChessBoard.Move move) -> -orderScore(board, move)));
        // At least one move exists here, so -INFINITY is always replaced.
        int best = -INFINITY;
        for (ChessBoard.Move move : moves) {
            ChessBoard next = board.copy();
            ChessBoard.MoveResult result = next.apply(move);
            int score = this.scoreAfter(next, result, depth - 1, alpha, beta, ply + 1);
            best = Math.max(best, score);
            alpha = Math.max(alpha, score);
            // Beta cutoff: the opponent will avoid this line, so the remaining moves cannot
            // matter.
            if (alpha >= beta) {
                break;
            }
        }

        return best;
    }

    /**
     * Follows captures and promotions only, so the static evaluation is never taken in the middle
     * of an exchange. The side to move may always stand pat instead of capturing.
     */
    private int quiescence(ChessBoard board, int alpha, int beta, int ply, int quiescencePly) {
        int standPat = evaluate(board);
        // If standing pat already reaches beta, the capture search is skipped. The depth cap also
        // ends here.
        if (standPat >= beta || quiescencePly >= MAX_QUIESCENCE_PLY) {
            return standPat;
        }

        if (this.timeUp()) {
            if (!this.mandatoryDepth) {
                throw new SearchTimeout();
            }
            // While depth 1 must finish, a late node stops at the static score instead of
            // searching captures.
            return standPat;
        }

        List<ChessBoard.Move> captures = new ArrayList<>();
        for (ChessBoard.Move move : board.legalMoves()) {
            // Only occupied target squares count as captures, so en passant is left out. Only
            // queen promotions are followed.
            if (board.pieceAt(move.to()) != null || move.promotion() == ChessBoard.PieceType.QUEEN) {
                captures.add(move);
            }
        }
        captures.sort(Comparator.comparingInt((ChessBoard.Move move) -> -orderScore(board, move)));

        int best = standPat;
        alpha = Math.max(alpha, standPat);
        for (ChessBoard.Move move : captures) {
            ChessBoard next = board.copy();
            ChessBoard.MoveResult result = next.apply(move);
            int terminal = terminalScore(next, result, ply + 1);
            int score = terminal != NOT_TERMINAL ? terminal : -this.quiescence(next, -beta, -alpha, ply + 1, quiescencePly + 1);
            best = Math.max(best, score);
            alpha = Math.max(alpha, score);
            if (alpha >= beta) {
                break;
            }
        }

        return best;
    }

    private boolean timeUp() {
        // Comparing the difference stays correct even if nanoTime wraps.
        return System.nanoTime() - this.deadlineNanos >= 0L;
    }

    /**
     * Mate is scored for the side that delivered it, less the ply count so that shorter mates
     * score higher; every automatic draw scores zero.
     */
    private static int terminalScore(ChessBoard child, ChessBoard.MoveResult result, int ply) {
        if (result.checkmate()) {
            // For example, mate delivered at ply 1 scores 99,999 and mate at ply 3 scores 99,997.
            return MATE_SCORE - ply;
        }

        if (result.stalemate() || result.fiftyMoveDraw() || result.seventyFiveMoveDraw() || child.isInsufficientMaterial()) {
            return 0;
        }

        return NOT_TERMINAL;
    }

    /**
     * Captures come first, most valuable victim and then least valuable attacker (MVV-LVA), then
     * promotions, then quiet moves; en passant is ordered as a quiet move.
     */
    private static int orderScore(ChessBoard board, ChessBoard.Move move) {
        int score = 0;
        ChessBoard.Piece victim = board.pieceAt(move.to());
        if (victim != null) {
            ChessBoard.Piece attacker = board.pieceAt(move.from());
            // Pawn takes queen gives 10 * 900 - 100 = 8,900. Queen takes pawn gives 1,000 - 900 =
            // 100.
            score += 10 * PIECE_VALUES[victim.type().ordinal()] - (attacker == null ? 0 : PIECE_VALUES[attacker.type().ordinal()]);
        }

        if (move.promotion() != null) {
            // A queen promotion adds 900 on top of any capture.
            score += PIECE_VALUES[move.promotion().ordinal()];
        }

        return score;
    }

    /**
     * Material plus small positional terms, from the point of view of the side to move.
     */
    private static int evaluate(ChessBoard board) {
        int score = 0;
        int nonPawnMaterial = 0;
        int pawnAdvance = 0;
        int whiteKing = -1;
        int blackKing = -1;

        for (int square = 0; square < 64; ++square) {
            ChessBoard.Piece piece = board.pieceAt(square);
            if (piece == null) {
                continue;
            }

            boolean white = piece.side() == ChessBoard.PlayerSide.WHITE;
            int file = square & 7;
            // Square 12 is file 4, rank 1, which is e2.
            int rank = square >> 3;
            int relativeRank = white ? rank : 7 - rank;
            // 3 on the four centre squares down to 0 on the edge.
            int centre = 3 - Math.max(Math.abs(2 * file - 7), Math.abs(2 * rank - 7)) / 2;
            int value = PIECE_VALUES[piece.type().ordinal()];

            switch (piece.type()) {
                case PAWN -> {
                    // Centre pawns gain by advancing; wing pawns stay put to shelter the king
                    // until the endgame, when every step towards promotion counts.
                    value += (relativeRank - 1) * (3 - Math.abs(2 * file - 7) / 2) * 3;
                    // Summed from White's side: a black pawn on its fourth rank adds -2.
                    pawnAdvance += white ? relativeRank - 1 : 1 - relativeRank;
                }
                case KNIGHT -> value += centre * 10;
                case BISHOP -> value += centre * 5;
                // relativeRank 6 is the seventh rank as seen from the rook's own side.
                case ROOK -> value += relativeRank == 6 ? 15 : 0;
                case QUEEN -> value += centre * 2;
                case KING -> {
                    // Kings are scored after the loop, once the amount of material is known.
                    if (white) {
                        whiteKing = square;
                    } else {
                        blackKing = square;
                    }
                }
            }

            if (piece.type() != ChessBoard.PieceType.PAWN && piece.type() != ChessBoard.PieceType.KING) {
                // Both sides count together. The opening total is 6,400, so the endgame starts
                // around a rook and a bishop each (1,660).
                nonPawnMaterial += PIECE_VALUES[piece.type().ordinal()];
            }
            score += white ? value : -value;
        }

        boolean endgame = nonPawnMaterial <= ENDGAME_MATERIAL;
        // A missing king's square stays -1 and adds nothing.
        score += kingSafety(whiteKing, endgame) - kingSafety(blackKing, endgame);
        if (endgame) {
            score += pawnAdvance * 8;
        }
        // The sum is taken from White's side and is flipped here for Black to move.
        return board.sideToMove() == ChessBoard.PlayerSide.WHITE ? score : -score;
    }

    /**
     * While pieces remain the king should stay sheltered at the edge; in the endgame it is an
     * active piece and belongs in the centre.
     */
    private static int kingSafety(int square, boolean endgame) {
        if (square < 0) {
            return 0;
        }

        int centre = 3 - Math.max(Math.abs(2 * (square & 7) - 7), Math.abs(2 * (square >> 3) - 7)) / 2;
        // A centre king scores +30 in the endgame and -36 before it. A corner king scores 0 either
        // way.
        return endgame ? centre * 10 : -centre * 12;
    }

    private record RootChild(ChessBoard.Move move, ChessBoard board, ChessBoard.MoveResult result, int bonus) {
    }

    // Unwinds the search when the deadline passes; it carries no stack trace, so throwing is cheap.
    private static final class SearchTimeout extends RuntimeException {
        private static final long serialVersionUID = 1L;

        private SearchTimeout() {
            super(null, null, false, false);
        }
    }
}

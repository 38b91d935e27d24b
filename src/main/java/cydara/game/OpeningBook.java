/*
 * Builds a lookup table once, at class load, from chess positions to weighted candidate moves. It
 * replays each hard-coded opening line from a fresh board and adds that line's weight to every
 * move it plays at each position it passes through, so positions shared by several lines, such as
 * the one after e2e4 e7e5, add up weight from all of them. pickMove looks the current board up in
 * that table and keeps only the candidates the board parses and accepts as legal. It then returns
 * either the heaviest one or a weighted random one, and returns null outside the ply limit or when
 * no candidate is usable.
 */
package cydara.game;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

final class OpeningBook {
    /**
     * Filled by buildBook during static initialization; the map and every list in it are immutable
     * copies, so nothing mutates it after load.
     */
    private static final Map<String, List<BookMove>> MOVES_BY_POSITION = buildBook();

    private OpeningBook() {
    }

    /**
     * Returns null when the FEN's ply cannot be read or exceeds maxBookPly, so maxBookPly 0 allows
     * only the starting position with white to move; variationPermille is clamped to 0..1000,
     * where 0 always plays the heaviest move and 1000 always draws at random.
     */
    @Nullable
    static ChessBoard.Move pickMove(ChessBoard board, int maxBookPly, int variationPermille) {
        String fen = board.toFen();
        // Half-moves since the start, for example fullmove 3 with black to move gives (3-1)*2+1 =
        // 5.
        int ply = currentPly(fen);
        if (ply < 0 || ply > maxBookPly) {
            return null;
        }

        // The key ignores the move counters, so the same position reached at a different move
        // number finds the same candidates.
        List<BookMove> candidates = MOVES_BY_POSITION.get(positionKey(fen));
        if (candidates == null || candidates.isEmpty()) {
            return null;
        }

        List<BookChoice> legalChoices = new ArrayList<>(candidates.size());
        for (BookMove candidate : candidates) {
            // Each stored move is re-parsed and re-checked against the live board; a move that
            // fails to parse or is illegal here is dropped rather than returned.
            ChessBoard.Move parsed = board.parseUci(candidate.uci());
            if (parsed != null && board.isLegalMove(parsed)) {
                legalChoices.add(new BookChoice(parsed, candidate.weight()));
            }
        }

        if (legalChoices.isEmpty()) {
            return null;
        }

        // Usually play the heaviest book move; with the given per-mille chance, draw one weighted at random.
        int clampedVariation = Math.max(0, Math.min(1000, variationPermille));
        // nextInt(1000) yields 0..999, so a clamped value of 0 never explores and 1000 always
        // does.
        boolean explore = ThreadLocalRandom.current().nextInt(1000) < clampedVariation;
        if (!explore) {
            return legalChoices.stream()
                    .max(Comparator.comparingInt(BookChoice::weight))
                    .map(BookChoice::move)
                    .orElse(null);
        }

        // Weights below 1 count as 1, so every legal choice keeps some chance and the total stays
        // positive, as nextInt requires.
        int totalWeight = 0;
        for (BookChoice choice : legalChoices) {
            totalWeight += Math.max(1, choice.weight());
        }

        // Example: weights 130 and 95 give a total of 225; draws 0..129 pick the first choice and
        // 130..224 pick the second.
        int draw = ThreadLocalRandom.current().nextInt(totalWeight);
        int cursor = 0;
        for (BookChoice choice : legalChoices) {
            cursor += Math.max(1, choice.weight());
            if (draw < cursor) {
                return choice.move();
            }
        }

        // The loop above always returns, because the last cursor equals totalWeight and the draw
        // is below it; this line only gives the method a final return.
        return legalChoices.get(0).move();
    }

    private static Map<String, List<BookMove>> buildBook() {
        List<OpeningLine> lines = List.of(
                new OpeningLine("C60", "Ruy Lopez Morphy", 130, "e2e4 e7e5 g1f3 b8c6 f1b5 a7a6 b5a4 g8f6 e1g1 f8e7 f1e1 b7b5 a4b3 d7d6 c2c3 e8g8 h2h3"),
                new OpeningLine("C65", "Ruy Lopez Berlin", 95, "e2e4 e7e5 g1f3 b8c6 f1b5 g8f6"),
                new OpeningLine("C50", "Italian Giuoco Piano", 120, "e2e4 e7e5 g1f3 b8c6 f1c4 f8c5 c2c3 g8f6 d2d3 d7d6"),
                new OpeningLine("C51", "Evans Gambit", 70, "e2e4 e7e5 g1f3 b8c6 f1c4 f8c5 b2b4 c5b4 c2c3 b4a5 d2d4"),
                new OpeningLine("B90", "Sicilian Najdorf", 130, "e2e4 c7c5 g1f3 d7d6 d2d4 c5d4 f3d4 g8f6 b1c3 a7a6"),
                new OpeningLine("B70", "Sicilian Dragon Setup", 95, "e2e4 c7c5 g1f3 d7d6 d2d4 c5d4 f3d4 g8f6 b1c3 g7g6"),
                new OpeningLine("B56", "Sicilian Classical", 90, "e2e4 c7c5 g1f3 b8c6 d2d4 c5d4 f3d4 g8f6 b1c3 d7d6"),
                new OpeningLine("C11", "French Classical", 100, "e2e4 e7e6 d2d4 d7d5 b1c3 g8f6 c1g5 f8e7"),
                new OpeningLine("C02", "French Advance", 80, "e2e4 e7e6 d2d4 d7d5 e4e5 c7c5 c2c3 b8c6 g1f3"),
                new OpeningLine("B12", "Caro-Kann Classical", 115, "e2e4 c7c6 d2d4 d7d5 b1c3 d5e4 c3e4 c8f5"),
                new OpeningLine("B10", "Caro-Kann Advance", 85, "e2e4 c7c6 d2d4 d7d5 e4e5 c8f5 g1f3 e7e6"),
                new OpeningLine("B01", "Scandinavian", 90, "e2e4 d7d5 e4d5 d8d5 b1c3 d5a5 d2d4"),
                new OpeningLine("B07", "Pirc Austrian", 70, "e2e4 d7d6 d2d4 g8f6 b1c3 g7g6 f2f4"),
                new OpeningLine("B06", "Modern Defense", 70, "e2e4 g7g6 d2d4 f8g7 b1c3 d7d6"),
                new OpeningLine("D30", "QGD", 130, "d2d4 d7d5 c2c4 e7e6 b1c3 g8f6 c1g5 f8e7 e2e3"),
                new OpeningLine("D10", "Slav", 110, "d2d4 d7d5 c2c4 c7c6 b1c3 g8f6 g1f3"),
                new OpeningLine("D43", "Semi-Slav", 95, "d2d4 d7d5 c2c4 c7c6 b1c3 g8f6 g1f3 e7e6"),
                new OpeningLine("E20", "Nimzo-Indian", 120, "d2d4 g8f6 c2c4 e7e6 b1c3 f8b4"),
                new OpeningLine("E12", "Queen's Indian", 90, "d2d4 g8f6 c2c4 e7e6 g1f3 b7b6"),
                new OpeningLine("E60", "King's Indian", 125, "d2d4 g8f6 c2c4 g7g6 b1c3 f8g7 e2e4 d7d6"),
                new OpeningLine("D80", "Grunfeld", 115, "d2d4 g8f6 c2c4 g7g6 b1c3 d7d5"),
                new OpeningLine("D02", "London System", 105, "d2d4 d7d5 c1f4 g8f6 e2e3 c7c5 c2c3 b8c6"),
                new OpeningLine("A30", "English Symmetrical", 95, "c2c4 c7c5 b1c3 b8c6 g1f3 g7g6"),
                new OpeningLine("A20", "English Reversed Sicilian", 70, "c2c4 e7e5 b1c3 g8f6 g2g3"),
                new OpeningLine("A05", "Reti", 75, "g1f3 d7d5 c2c4 e7e6 g2g3 g8f6"),
                new OpeningLine("C29", "Vienna Gambit", 60, "e2e4 e7e5 b1c3 g8f6 f2f4 d7d5"),
                new OpeningLine("C45", "Scotch Game", 90, "e2e4 e7e5 g1f3 b8c6 d2d4 e5d4 f3d4"),
                new OpeningLine("C47", "Four Knights", 90, "e2e4 e7e5 g1f3 b8c6 b1c3 g8f6"),
                new OpeningLine("B02", "Alekhine Defense", 70, "e2e4 g8f6 e4e5 f6d5 d2d4 d7d6")
        );

        // Position key, then UCI move, then the summed weight of every line that plays that move
        // there.
        Map<String, Map<String, Integer>> weights = new HashMap<>();
        for (OpeningLine line : lines) {
            ChessBoard board = new ChessBoard();
            String[] sequence = line.moves().trim().split("\\s+");
            for (String uci : sequence) {
                String key = positionKey(board.toFen());
                // The weight is recorded before the move is validated, and the line stops at the
                // first move the board rejects, so the moves after it in that line are never
                // added.
                weights.computeIfAbsent(key, ignored -> new HashMap<>()).merge(uci, line.weight(), Integer::sum);
                ChessBoard.Move move = board.parseUci(uci);
                if (move == null || !board.isLegalMove(move)) {
                    break;
                }
                board.apply(move);
            }
        }

        Map<String, List<BookMove>> result = new HashMap<>();
        for (Map.Entry<String, Map<String, Integer>> entry : weights.entrySet()) {
            List<BookMove> bookMoves = new ArrayList<>(entry.getValue().size());
            for (Map.Entry<String, Integer> weightedMove : entry.getValue().entrySet()) {
                bookMoves.add(new BookMove(weightedMove.getKey(), weightedMove.getValue()));
            }
            // Each list is stored heaviest first; at the start position, for instance, e2e4
            // carries the summed weight of every line that begins with it.
            bookMoves.sort(Comparator.comparingInt(BookMove::weight).reversed());
            result.put(entry.getKey(), List.copyOf(bookMoves));
        }

        return Map.copyOf(result);
    }

    /**
     * Keeps the first four FEN fields (placement, side to move, castling, en passant) and drops
     * the halfmove clock and fullmove number; a string with fewer fields is used whole.
     */
    private static String positionKey(String fen) {
        String[] parts = fen.trim().split("\\s+");
        if (parts.length < 4) {
            return fen.trim();
        }
        return parts[0] + " " + parts[1] + " " + parts[2] + " " + parts[3];
    }

    /**
     * Returns -1 when the FEN has fewer than six fields or a non-numeric fullmove number; a
     * fullmove of 0 or less clamps to ply 0 before the black-to-move increment.
     */
    private static int currentPly(String fen) {
        String[] parts = fen.trim().split("\\s+");
        if (parts.length < 6) {
            return -1;
        }

        int fullMove;
        try {
            fullMove = Integer.parseInt(parts[5]);
        } catch (NumberFormatException ignored) {
            return -1;
        }

        int ply = Math.max(0, (fullMove - 1) * 2);
        if ("b".equalsIgnoreCase(parts[1])) {
            ply++;
        }
        return ply;
    }

    /**
     * moves is a space-separated UCI sequence played from the starting board, and weight is added
     * to each of its moves in turn.
     */
    private record OpeningLine(String eco, String name, int weight, String moves) {
    }

    private record BookMove(String uci, int weight) {
    }

    private record BookChoice(ChessBoard.Move move, int weight) {
    }
}

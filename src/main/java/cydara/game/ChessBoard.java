/*
 * Models a chess position as a 64-entry array indexed rank*8+file (a1 = 0, h8 = 63), together with
 * the side to move, four castling flags, an en passant target and the two move counters. Callers
 * get candidate moves from legalMoves, legalMovesFrom or parseUci and pass one to apply. apply
 * checks it against the legal list, mutates the board through applyUnchecked and reports check,
 * mate, stalemate and clock-based draw flags. Moves are generated per piece without regard to
 * check, then each is played on a private copy and kept only if the mover's king is not attacked
 * afterwards. toFen, loadFromFen and the two hash keys serialise or fingerprint the same state.
 */
package cydara.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Instances are mutable; copy() yields an independent board, because pieces are immutable records
 * and only the array needs duplicating.
 */
public final class ChessBoard {
	public enum PlayerSide {
		WHITE,
		BLACK;

		public PlayerSide opponent() {
			return this == WHITE ? BLACK : WHITE;
		}

		public String translationKey() {
			return this == WHITE ? "text.cydara.side.white" : "text.cydara.side.black";
		}
	}

	public enum PieceType {
		KING('k', 'k'),
		QUEEN('q', 'q'),
		ROOK('r', 'r'),
		BISHOP('b', 'b'),
		KNIGHT('n', 'n'),
		/**
		 * fenCode is the FEN letter; promotionCode is the UCI suffix letter. PAWN's promotionCode
		 * is never accepted as a promotion target, because fromPromotionCode skips PAWN.
		 */
		PAWN('p', 'q');

		private final char fenCode;
		private final char promotionCode;

		PieceType(char fenCode, char promotionCode) {
			this.fenCode = fenCode;
			this.promotionCode = promotionCode;
		}

		public char fenCode() {
			return this.fenCode;
		}

		public char promotionCode() {
			return this.promotionCode;
		}

		public static PieceType fromPromotionCode(char value) {
			char normalized = Character.toLowerCase(value);
			for (PieceType type : values()) {
				// Skipping KING and PAWN means 'k' is rejected, and 'q' always resolves to QUEEN
				// rather than to the PAWN entry that shares the same code.
				if (type != KING && type != PAWN && type.promotionCode == normalized) {
					return type;
				}
			}

			// null signals an unknown letter; parseUci turns that into a rejected move.
			return null;
		}

		/**
		 * Matching is case-insensitive, so 'N' and 'n' both give KNIGHT; the caller decides the
		 * side from the letter's case.
		 */
		public static PieceType fromFenCode(char value) {
			char normalized = Character.toLowerCase(value);
			for (PieceType type : values()) {
				if (type.fenCode == normalized) {
					return type;
				}
			}

			return null;
		}
	}

	public record Piece(PlayerSide side, PieceType type) {
		public char fenChar() {
			char symbol = this.type.fenCode();
			// White pieces are upper case and black lower case, e.g. a white knight gives 'N' and
			// a black one 'n'.
			return this.side == PlayerSide.WHITE ? Character.toUpperCase(symbol) : symbol;
		}

		public static Piece fromFenChar(char value) {
			PieceType type = PieceType.fromFenCode(value);
			if (type == null) {
				return null;
			}

			PlayerSide side = Character.isUpperCase(value) ? PlayerSide.WHITE : PlayerSide.BLACK;
			return new Piece(side, type);
		}
	}

	/**
	 * from and to are square indexes 0..63, and promotion is null unless a pawn reaches the last
	 * rank. isLegalMove compares moves by record equality, so a promotion must name the same piece
	 * type that the generator produced.
	 */
	public record Move(int from, int to, PieceType promotion) {
		public String toUci() {
			StringBuilder builder = new StringBuilder();
			builder.append(squareName(this.from)).append(squareName(this.to));
			if (this.promotion != null) {
				// For example, Move(52, 60, QUEEN) renders as "e7e8q".
				builder.append(this.promotion.promotionCode());
			}
			return builder.toString();
		}
	}

	/**
	 * Every flag describes the position after the move, from the point of view of the side now to
	 * move. Both draw flags are true once the clock reaches 150.
	 */
	public record MoveResult(
		Move move,
		Piece movingPiece,
		Piece capturedPiece,
		boolean check,
		boolean checkmate,
		boolean stalemate,
		boolean fiftyMoveDraw,
		boolean seventyFiveMoveDraw
	) {
	}

	/**
	 * Indexed as rank*8+file; null marks an empty square.
	 */
	private final Piece[] squares = new Piece[64];

	private PlayerSide sideToMove = PlayerSide.WHITE;
	private boolean whiteCastleKingSide = true;
	private boolean whiteCastleQueenSide = true;
	private boolean blackCastleKingSide = true;
	private boolean blackCastleQueenSide = true;
	/**
	 * -1 when there is no target; otherwise it is the square skipped by a pawn's double step, and
	 * it is cleared on the next move.
	 */
	private int enPassantSquare = -1;
	/**
	 * Counts plies since the last pawn move or capture; apply compares it with 100 and 150.
	 */
	private int halfMoveClock = 0;
	/**
	 * Starts at 1 and increases after each Black move.
	 */
	private int fullMoveNumber = 1;

	public ChessBoard() {
		this.reset();
	}

	private ChessBoard(ChessBoard other) {
		// Only piece references are copied, which is enough because Piece records cannot change.
		System.arraycopy(other.squares, 0, this.squares, 0, other.squares.length);
		this.sideToMove = other.sideToMove;
		this.whiteCastleKingSide = other.whiteCastleKingSide;
		this.whiteCastleQueenSide = other.whiteCastleQueenSide;
		this.blackCastleKingSide = other.blackCastleKingSide;
		this.blackCastleQueenSide = other.blackCastleQueenSide;
		this.enPassantSquare = other.enPassantSquare;
		this.halfMoveClock = other.halfMoveClock;
		this.fullMoveNumber = other.fullMoveNumber;
	}

	public void reset() {
		Arrays.fill(this.squares, null);
		this.placeBackRank(PlayerSide.WHITE, 0);
		this.placePawns(PlayerSide.WHITE, 1);
		this.placePawns(PlayerSide.BLACK, 6);
		this.placeBackRank(PlayerSide.BLACK, 7);

		this.sideToMove = PlayerSide.WHITE;
		this.whiteCastleKingSide = true;
		this.whiteCastleQueenSide = true;
		this.blackCastleKingSide = true;
		this.blackCastleQueenSide = true;
		this.enPassantSquare = -1;
		this.halfMoveClock = 0;
		this.fullMoveNumber = 1;
	}

	public PlayerSide sideToMove() {
		return this.sideToMove;
	}

	public ChessBoard copy() {
		return new ChessBoard(this);
	}

	/**
	 * An index outside 0..63 returns null, the same as an empty square.
	 */
	public Piece pieceAt(int square) {
		if (!isOnBoard(square)) {
			return null;
		}

		return this.squares[square];
	}

	/**
	 * Generates every legal move for the side to move and filters by source square. An empty
	 * square, an enemy piece or an off-board index all give an empty list.
	 */
	public List<Move> legalMovesFrom(int from) {
		List<Move> result = new ArrayList<>();
		for (Move move : this.legalMoves()) {
			if (move.from() == from) {
				result.add(move);
			}
		}

		return result;
	}

	/**
	 * Checks only syntax and that a piece sits on the source square; legality is left to
	 * isLegalMove or apply. Returns null for any rejected input.
	 */
	public Move parseUci(String text) {
		if (text == null) {
			return null;
		}

		// Trimming and lowercasing let input such as " E2E4 " parse.
		String normalized = text.trim().toLowerCase(Locale.ROOT);
		if (normalized.length() != 4 && normalized.length() != 5) {
			return null;
		}

		int from = parseSquare(normalized.substring(0, 2));
		int to = parseSquare(normalized.substring(2, 4));
		if (from < 0 || to < 0) {
			return null;
		}

		Piece movingPiece = this.pieceAt(from);
		if (movingPiece == null) {
			return null;
		}

		PieceType promotion = null;
		if (normalized.length() == 5) {
			promotion = PieceType.fromPromotionCode(normalized.charAt(4));
			if (promotion == null) {
				return null;
			}
		} else if (movingPiece.type() == PieceType.PAWN && reachesPromotionRank(to, movingPiece.side())) {
			promotion = PieceType.QUEEN;
		}

		return new Move(from, to, promotion);
	}

	public boolean isLegalMove(Move move) {
		// Regenerates the full legal list on every call and relies on record equality of from, to
		// and promotion.
		return this.legalMoves().contains(move);
	}

	public List<Move> legalMoves() {
		return this.legalMovesFor(this.sideToMove);
	}

	public MoveResult apply(Move move) {
		// An illegal move throws before any state changes, so the board stays untouched.
		if (!this.isLegalMove(move)) {
			throw new IllegalArgumentException("Illegal move: " + move);
		}

		// The moving and captured pieces are read before applyUnchecked overwrites the squares.
		Piece movingPiece = this.pieceAt(move.from());
		Piece capturedPiece = this.capturedPieceFor(move);

		this.applyUnchecked(move);

		// sideToMove has already flipped, so this tests whether the mover gave check.
		boolean check = this.isInCheck(this.sideToMove);
		List<Move> replyMoves = this.legalMoves();
		boolean checkmate = check && replyMoves.isEmpty();
		boolean stalemate = !check && replyMoves.isEmpty();
		// 100 plies is fifty moves by each side and 150 plies is seventy-five; these flags are
		// only reported, and play is not stopped.
		boolean fiftyMoveDraw = this.halfMoveClock >= 100;
		boolean seventyFiveMoveDraw = this.halfMoveClock >= 150;

		return new MoveResult(move, movingPiece, capturedPiece, check, checkmate, stalemate, fiftyMoveDraw, seventyFiveMoveDraw);
	}

	public boolean isInCheck(PlayerSide side) {
		int kingSquare = this.findKing(side);
		// A board with no king of that side, possible after loadFromFen, is reported as not in
		// check.
		if (kingSquare < 0) {
			return false;
		}

		return this.isSquareAttacked(kingSquare, side.opponent());
	}

	public String toFen() {
		StringBuilder builder = new StringBuilder();

		// Ranks are emitted from 8 down to 1, and runs of empty squares collapse into a digit,
		// e.g. an empty rank becomes "8".
		for (int rank = 7; rank >= 0; --rank) {
			int emptyCount = 0;
			for (int file = 0; file < 8; ++file) {
				Piece piece = this.squares[index(file, rank)];
				if (piece == null) {
					emptyCount++;
					continue;
				}

				if (emptyCount > 0) {
					builder.append(emptyCount);
					emptyCount = 0;
				}

				builder.append(piece.fenChar());
			}

			if (emptyCount > 0) {
				builder.append(emptyCount);
			}

			if (rank > 0) {
				builder.append('/');
			}
		}

		builder.append(' ')
			.append(this.sideToMove == PlayerSide.WHITE ? 'w' : 'b')
			.append(' ');

		String castling = this.castlingRights();
		// No castling rights and no en passant target are both written as "-".
		builder.append(castling.isEmpty() ? "-" : castling)
			.append(' ')
			.append(this.enPassantSquare >= 0 ? squareName(this.enPassantSquare) : "-")
			.append(' ')
			.append(this.halfMoveClock)
			.append(' ')
			.append(this.fullMoveNumber);

		return builder.toString();
	}

	public long positionKey() {
		return this.computePositionKey(true);
	}

	public long repetitionKey() {
		// Leaves out the move counters, so the same placement, rights and en passant state reached
		// at different move numbers gives the same key.
		return this.computePositionKey(false);
	}

	// FNV-1a style hash over side to move, castling rights, en passant square and pieces.
	private long computePositionKey(boolean includeMoveCounters) {
		long hash = 0xcbf29ce484222325L;
		hash = mixHash(hash, this.sideToMove == PlayerSide.WHITE ? 1L : 2L);
		hash = mixHash(hash, this.whiteCastleKingSide ? 1L : 0L);
		hash = mixHash(hash, this.whiteCastleQueenSide ? 1L : 0L);
		hash = mixHash(hash, this.blackCastleKingSide ? 1L : 0L);
		hash = mixHash(hash, this.blackCastleQueenSide ? 1L : 0L);
		// Adding 1 maps "no target" (-1) to 0, so it stays distinct from a target on a1 (index 0
		// becomes 1).
		hash = mixHash(hash, this.enPassantSquare + 1L);

		for (int square = 0; square < this.squares.length; ++square) {
			Piece piece = this.squares[square];
			if (piece == null) {
				continue;
			}

			// Gives codes 1..12, e.g. white king 0*6+0+1 = 1 and black pawn 1*6+5+1 = 12. Zero is
			// never used, so every mixed value is non-zero.
			long pieceCode = piece.side().ordinal() * 6L + piece.type().ordinal() + 1L;
			// The square sits above the low 8 bits so it never overlaps the piece code; a white
			// queen on d1 encodes as 3<<8 | 2 = 770.
			long encoded = ((long) square << 8) | pieceCode;
			hash = mixHash(hash, encoded);
		}

		if (includeMoveCounters) {
			// The half-move clock goes into the upper 32 bits and the full-move number into the
			// lower 32.
			hash = mixHash(hash, ((long) this.halfMoveClock << 32) ^ (this.fullMoveNumber & 0xffffffffL));
		}

		return hash;
	}

	/**
	 * Kings are ignored, and any pawn, rook or queen returns false at once. Otherwise true is
	 * returned for no minor piece, a single minor piece, one bishop per side on squares of equal
	 * file+rank parity, or exactly two knights and no bishops. Every other mix returns false,
	 * including two bishops on one side.
	 */
	public boolean isInsufficientMaterial() {
		int whiteKnights = 0;
		int blackKnights = 0;
		int whiteBishops = 0;
		int blackBishops = 0;
		int whiteBishopSquare = -1;
		int blackBishopSquare = -1;

		for (int square = 0; square < this.squares.length; ++square) {
			Piece piece = this.squares[square];
			if (piece == null || piece.type() == PieceType.KING) {
				continue;
			}

			switch (piece.type()) {
				case PAWN,
					ROOK,
					QUEEN -> {
					return false;
				}

				case KNIGHT -> {
					if (piece.side() == PlayerSide.WHITE) {
						whiteKnights++;
					} else {
						blackKnights++;
					}
				}

				case BISHOP -> {
					if (piece.side() == PlayerSide.WHITE) {
						whiteBishops++;
						whiteBishopSquare = square;
					} else {
						blackBishops++;
						blackBishopSquare = square;
					}
				}

				default -> {
				}
			}
		}

		int totalKnights = whiteKnights + blackKnights;
		int totalBishops = whiteBishops + blackBishops;
		int totalMinorPieces = totalKnights + totalBishops;

		if (totalMinorPieces == 0) {
			return true;
		}

		if (totalMinorPieces == 1) {
			return true;
		}

		if (totalBishops == 2 && totalKnights == 0 && whiteBishops == 1 && blackBishops == 1) {
			// Only the parity of file+rank is compared, so equal results mean both bishops stand
			// on the same colour. For example, c1 (2+0) and f8 (5+7) are both even, giving true.
			return isDarkSquare(whiteBishopSquare) == isDarkSquare(blackBishopSquare);
		}

		if (totalKnights == 2 && totalBishops == 0) {
			if (whiteKnights == 1 && blackKnights == 1) {
				return true;
			}

			if ((whiteKnights == 2 && blackKnights == 0) || (blackKnights == 2 && whiteKnights == 0)) {
				return true;
			}
		}

		return false;
	}

	private static boolean isDarkSquare(int square) {
		int file = fileOf(square);
		int rank = rankOf(square);
		// Gives 1 for odd file+rank and 0 for even.
		return ((file + rank) & 1) == 1;
	}

	// Malformed input falls back to the starting position.
	public void loadFromFen(String fen) {
		if (fen == null || fen.isBlank()) {
			this.reset();
			return;
		}

		try {
			String[] parts = fen.trim().split("\\s+");
			if (parts.length < 4) {
				this.reset();
				return;
			}

			// The board is cleared before placement is parsed; every later failure path calls
			// reset, so a half-filled board is never left behind.
			Arrays.fill(this.squares, null);

			String[] ranks = parts[0].split("/");
			if (ranks.length != 8) {
				this.reset();
				return;
			}

			for (int rank = 7; rank >= 0; --rank) {
				// FEN lists rank 8 first, so ranks[0] fills rank index 7.
				String rankText = ranks[7 - rank];
				int file = 0;
				for (int i = 0; i < rankText.length(); ++i) {
					char c = rankText.charAt(i);
					if (Character.isDigit(c)) {
						// A digit skips that many files; an oversized skip is caught by the file >
						// 7 test or by the file != 8 check after the rank.
						file += (c - '0');
						continue;
					}

					Piece piece = Piece.fromFenChar(c);
					if (piece == null || file > 7) {
						this.reset();
						return;
					}

					this.squares[index(file, rank)] = piece;
					file++;
				}

				// Each rank must account for exactly eight files, counting pieces plus skipped
				// squares.
				if (file != 8) {
					this.reset();
					return;
				}
			}

			// Any value other than "b" (case-insensitive) gives White to move.
			this.sideToMove = "b".equalsIgnoreCase(parts[1]) ? PlayerSide.BLACK : PlayerSide.WHITE;

			String castling = parts[2];
			// Each letter is tested only for presence, so "-" clears all four rights. canCastle
			// still checks that the king and rook actually stand on their squares.
			this.whiteCastleKingSide = castling.contains("K");
			this.whiteCastleQueenSide = castling.contains("Q");
			this.blackCastleKingSide = castling.contains("k");
			this.blackCastleQueenSide = castling.contains("q");

			// Unparseable square text becomes -1 through parseSquare, which means no en passant
			// target.
			this.enPassantSquare = "-".equals(parts[3]) ? -1 : parseSquare(parts[3]);
			// A non-numeric counter throws NumberFormatException, which the catch below turns into
			// a reset.
			this.halfMoveClock = parts.length > 4 ? Integer.parseInt(parts[4]) : 0;
			this.fullMoveNumber = parts.length > 5 ? Integer.parseInt(parts[5]) : 1;
		} catch (RuntimeException ignored) {
			this.reset();
		}
	}

	/**
	 * Prints rank 8 at the top with rank labels on the left and a file footer, using '.' for empty
	 * squares, e.g. "8 r n b q k b n r" for the starting position.
	 */
	public String renderAscii() {
		StringBuilder builder = new StringBuilder();
		for (int rank = 7; rank >= 0; --rank) {
			builder.append(rank + 1).append(' ');
			for (int file = 0; file < 8; ++file) {
				Piece piece = this.squares[index(file, rank)];
				builder.append(piece == null ? '.' : piece.fenChar());
				if (file < 7) {
					builder.append(' ');
				}
			}

			if (rank > 0) {
				builder.append('\n');
			}
		}

		builder.append('\n').append("  a b c d e f g h");
		return builder.toString();
	}

	/**
	 * Collects moves that follow piece movement rules but may leave the king attacked, then keeps
	 * only those that leaves, the king safe after being played on a copy.
	 */
	private List<Move> legalMovesFor(PlayerSide side) {
		List<Move> pseudoLegalMoves = new ArrayList<>();

		for (int square = 0; square < this.squares.length; ++square) {
			Piece piece = this.squares[square];
			if (piece == null || piece.side() != side) {
				continue;
			}

			switch (piece.type()) {
				case PAWN -> this.addPawnMoves(square, piece, pseudoLegalMoves);
				case KNIGHT -> this.addKnightMoves(square, piece, pseudoLegalMoves);
				case BISHOP -> this.addSlidingMoves(square, piece, pseudoLegalMoves, new int[][]{{1, 1}, {-1, 1}, {1, -1}, {-1, -1}});
				case ROOK -> this.addSlidingMoves(square, piece, pseudoLegalMoves, new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}});
				case QUEEN -> this.addSlidingMoves(square, piece, pseudoLegalMoves, new int[][]{{1, 1}, {-1, 1}, {1, -1}, {-1, -1}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}});
				case KING -> this.addKingMoves(square, piece, pseudoLegalMoves);
			}
		}

		List<Move> legalMoves = new ArrayList<>(pseudoLegalMoves.size());
		for (Move candidate : pseudoLegalMoves) {
			// Each candidate costs a full board copy and an attack scan.
			if (this.leavesKingSafe(candidate, side)) {
				legalMoves.add(candidate);
			}
		}

		return legalMoves;
	}

	private void addPawnMoves(int from, Piece piece, List<Move> moves) {
		// White pawns move towards higher ranks (+1) and black pawns towards lower ranks (-1).
		int direction = piece.side() == PlayerSide.WHITE ? 1 : -1;
		int file = fileOf(from);
		int rank = rankOf(from);

		int oneStepRank = rank + direction;
		if (isInside(file, oneStepRank)) {
			int oneStep = index(file, oneStepRank);
			if (this.squares[oneStep] == null) {
				this.addPawnAdvance(from, oneStep, piece.side(), moves);

				// The double step is nested inside the empty-one-step branch, so a blocked first
				// square also blocks the double step.
				int startRank = piece.side() == PlayerSide.WHITE ? 1 : 6;
				int twoStepRank = rank + 2 * direction;
				if (rank == startRank && isInside(file, twoStepRank)) {
					int twoStep = index(file, twoStepRank);
					if (this.squares[twoStep] == null) {
						// A double step can never land on a promotion rank, so it is added without
						// going through addPawnAdvance.
						moves.add(new Move(from, twoStep, null));
					}
				}
			}
		}

		for (int fileOffset : new int[]{-1, 1}) {
			int targetFile = file + fileOffset;
			int targetRank = rank + direction;
			if (!isInside(targetFile, targetRank)) {
				continue;
			}

			int target = index(targetFile, targetRank);
			Piece targetPiece = this.squares[target];
			if (targetPiece != null && targetPiece.side() != piece.side()) {
				this.addPawnAdvance(from, target, piece.side(), moves);
			} else if (target == this.enPassantSquare) {
				moves.add(new Move(from, target, null));
			}
		}
	}

	/**
	 * A move onto the last rank expands into four moves, one per promotion piece; any other
	 * advance yields one move with no promotion.
	 */
	private void addPawnAdvance(int from, int to, PlayerSide side, List<Move> moves) {
		if (reachesPromotionRank(to, side)) {
			moves.add(new Move(from, to, PieceType.QUEEN));
			moves.add(new Move(from, to, PieceType.ROOK));
			moves.add(new Move(from, to, PieceType.BISHOP));
			moves.add(new Move(from, to, PieceType.KNIGHT));
			return;
		}

		moves.add(new Move(from, to, null));
	}

	private void addKnightMoves(int from, Piece piece, List<Move> moves) {
		int file = fileOf(from);
		int rank = rankOf(from);
		int[][] offsets = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};

		for (int[] offset : offsets) {
			int targetFile = file + offset[0];
			int targetRank = rank + offset[1];
			if (!isInside(targetFile, targetRank)) {
				continue;
			}

			int target = index(targetFile, targetRank);
			Piece occupant = this.squares[target];
			// Own pieces block the target; an empty square or an enemy piece yields a move.
			if (occupant == null || occupant.side() != piece.side()) {
				moves.add(new Move(from, target, null));
			}
		}
	}

	private void addSlidingMoves(int from, Piece piece, List<Move> moves, int[][] directions) {
		int file = fileOf(from);
		int rank = rankOf(from);

		for (int[] direction : directions) {
			int nextFile = file + direction[0];
			int nextRank = rank + direction[1];

			// Each ray continues until the board edge or the first occupied square; that square is
			// included only when it holds an enemy piece.
			while (isInside(nextFile, nextRank)) {
				int target = index(nextFile, nextRank);
				Piece occupant = this.squares[target];

				if (occupant == null) {
					moves.add(new Move(from, target, null));
				} else {
					if (occupant.side() != piece.side()) {
						moves.add(new Move(from, target, null));
					}

					break;
				}

				nextFile += direction[0];
				nextRank += direction[1];
			}
		}
	}

	private void addKingMoves(int from, Piece piece, List<Move> moves) {
		int file = fileOf(from);
		int rank = rankOf(from);

		for (int fileOffset = -1; fileOffset <= 1; ++fileOffset) {
			for (int rankOffset = -1; rankOffset <= 1; ++rankOffset) {
				if (fileOffset == 0 && rankOffset == 0) {
					continue;
				}

				int targetFile = file + fileOffset;
				int targetRank = rank + rankOffset;
				if (!isInside(targetFile, targetRank)) {
					continue;
				}

				int target = index(targetFile, targetRank);
				Piece occupant = this.squares[target];
				if (occupant == null || occupant.side() != piece.side()) {
					moves.add(new Move(from, target, null));
				}
			}
		}

		// Castling is encoded as the king moving two files, to g or c, from the square the king
		// currently occupies. canCastle requires that square to be e1 or e8.
		if (piece.side() == PlayerSide.WHITE) {
			if (this.whiteCastleKingSide && this.canCastle(PlayerSide.WHITE, true)) {
				moves.add(new Move(from, parseSquare("g1"), null));
			}

			if (this.whiteCastleQueenSide && this.canCastle(PlayerSide.WHITE, false)) {
				moves.add(new Move(from, parseSquare("c1"), null));
			}
		} else {
			if (this.blackCastleKingSide && this.canCastle(PlayerSide.BLACK, true)) {
				moves.add(new Move(from, parseSquare("g8"), null));
			}

			if (this.blackCastleQueenSide && this.canCastle(PlayerSide.BLACK, false)) {
				moves.add(new Move(from, parseSquare("c8"), null));
			}
		}
	}

	/**
	 * Requires the king and the matching rook on their home squares and an empty path between
	 * them. The king's start, transit and destination squares must not be attacked. The b-file
	 * square only needs to be empty for queen-side castling, since the king never crosses it.
	 */
	private boolean canCastle(PlayerSide side, boolean kingSide) {
		int kingStart = side == PlayerSide.WHITE ? parseSquare("e1") : parseSquare("e8");
		int firstStep = side == PlayerSide.WHITE
			? (kingSide ? parseSquare("f1") : parseSquare("d1"))
			: (kingSide ? parseSquare("f8") : parseSquare("d8"));
		int secondStep = side == PlayerSide.WHITE
			? (kingSide ? parseSquare("g1") : parseSquare("c1"))
			: (kingSide ? parseSquare("g8") : parseSquare("c8"));
		int thirdStep = side == PlayerSide.WHITE ? parseSquare("b1") : parseSquare("b8");
		int rookSquare = side == PlayerSide.WHITE
			? (kingSide ? parseSquare("h1") : parseSquare("a1"))
			: (kingSide ? parseSquare("h8") : parseSquare("a8"));

		Piece king = this.squares[kingStart];
		Piece rook = this.squares[rookSquare];
		if (king == null || rook == null || king.side() != side || rook.side() != side || king.type() != PieceType.KING || rook.type() != PieceType.ROOK) {
			return false;
		}

		if (this.squares[firstStep] != null || this.squares[secondStep] != null) {
			return false;
		}

		if (!kingSide && this.squares[thirdStep] != null) {
			return false;
		}

		if (this.isSquareAttacked(kingStart, side.opponent())
			|| this.isSquareAttacked(firstStep, side.opponent())
			|| this.isSquareAttacked(secondStep, side.opponent())) {
			return false;
		}

		return true;
	}

	private boolean leavesKingSafe(Move move, PlayerSide movingSide) {
		// The copy takes the move, so the real board is never touched during filtering.
		ChessBoard copy = new ChessBoard(this);
		copy.applyUnchecked(move);
		return !copy.isInCheck(movingSide);
	}

	/**
	 * A direct capture is the piece on the destination square. For en passant the captured pawn
	 * sits one rank behind the target from the mover's view: a white pawn on e5 (36) taking on d6
	 * (43) captures the pawn on 43-8 = 35, which is d5.
	 */
	private Piece capturedPieceFor(Move move) {
		Piece movingPiece = this.squares[move.from()];
		Piece directCapture = this.squares[move.to()];
		if (directCapture != null) {
			return directCapture;
		}

		if (movingPiece != null
			&& movingPiece.type() == PieceType.PAWN
			&& fileOf(move.from()) != fileOf(move.to())
			&& move.to() == this.enPassantSquare) {
			int capturedSquare = move.to() + (movingPiece.side() == PlayerSide.WHITE ? -8 : 8);
			return this.squares[capturedSquare];
		}

		return null;
	}

	/**
	 * Assumes the move follows movement rules and does not check legality. The captured piece and
	 * the castling-right changes are worked out before any square changes, because both read the
	 * original board.
	 */
	private void applyUnchecked(Move move) {
		Piece movingPiece = this.squares[move.from()];
		if (movingPiece == null) {
			throw new IllegalStateException("No piece on source square");
		}

		Piece capturedPiece = this.capturedPieceFor(move);
		boolean pawnMove = movingPiece.type() == PieceType.PAWN;
		boolean capture = capturedPiece != null;
		boolean kingMove = movingPiece.type() == PieceType.KING;
		boolean rookMove = movingPiece.type() == PieceType.ROOK;
		// A king moving two files right, e1 (4) to g1 (6), is treated as king-side castling; the
		// mirror difference is treated as queen-side.
		boolean kingSideCastle = kingMove && (move.to() - move.from()) == 2;
		boolean queenSideCastle = kingMove && (move.from() - move.to()) == 2;

		this.updateCastlingRightsBeforeMove(move, movingPiece, capturedPiece);

		// The extra empty-destination test makes sure only a true en passant removes the pawn
		// behind the target.
		if (pawnMove
			&& move.to() == this.enPassantSquare
			&& fileOf(move.from()) != fileOf(move.to())
			&& this.squares[move.to()] == null) {
			int capturedSquare = move.to() + (movingPiece.side() == PlayerSide.WHITE ? -8 : 8);
			this.squares[capturedSquare] = null;
		}

		// The source square is cleared before the destination is written, so the moved piece ends
		// up in exactly one square.
		this.squares[move.from()] = null;

		if (kingSideCastle) {
			int rookFrom = movingPiece.side() == PlayerSide.WHITE ? parseSquare("h1") : parseSquare("h8");
			int rookTo = movingPiece.side() == PlayerSide.WHITE ? parseSquare("f1") : parseSquare("f8");
			this.squares[rookTo] = this.squares[rookFrom];
			this.squares[rookFrom] = null;
		} else if (queenSideCastle) {
			int rookFrom = movingPiece.side() == PlayerSide.WHITE ? parseSquare("a1") : parseSquare("a8");
			int rookTo = movingPiece.side() == PlayerSide.WHITE ? parseSquare("d1") : parseSquare("d8");
			this.squares[rookTo] = this.squares[rookFrom];
			this.squares[rookFrom] = null;
		}

		Piece placedPiece = movingPiece;
		if (pawnMove && reachesPromotionRank(move.to(), movingPiece.side())) {
			// A promotion with no piece named still places a queen.
			placedPiece = new Piece(movingPiece.side(), move.promotion() == null ? PieceType.QUEEN : move.promotion());
		}

		this.squares[move.to()] = placedPiece;

		// The target lasts one ply only, so it is cleared on every move and re-set just after a
		// double step.
		this.enPassantSquare = -1;
		if (pawnMove && Math.abs(rankOf(move.to()) - rankOf(move.from())) == 2) {
			// For e2 (12) to e4 (28), ranks 1 and 3 average to 2, giving e3 (20).
			int passedRank = (rankOf(move.from()) + rankOf(move.to())) / 2;
			this.enPassantSquare = index(fileOf(move.from()), passedRank);
		}

		// A pawn move or any capture restarts the clock at 0; every other move adds one.
		this.halfMoveClock = (pawnMove || capture) ? 0 : this.halfMoveClock + 1;

		if (this.sideToMove == PlayerSide.BLACK) {
			this.fullMoveNumber++;
		}

		this.sideToMove = this.sideToMove.opponent();
	}

	/**
	 * A king move drops both rights of its side. A rook leaving a corner drops that corner's
	 * right. Capturing a rook on its home corner drops the opponent's right there.
	 */
	private void updateCastlingRightsBeforeMove(Move move, Piece movingPiece, Piece capturedPiece) {
		if (movingPiece.type() == PieceType.KING) {
			if (movingPiece.side() == PlayerSide.WHITE) {
				this.whiteCastleKingSide = false;
				this.whiteCastleQueenSide = false;
			} else {
				this.blackCastleKingSide = false;
				this.blackCastleQueenSide = false;
			}
		}

		if (movingPiece.type() == PieceType.ROOK) {
			this.clearRookRight(movingPiece.side(), move.from());
		}

		if (capturedPiece != null && capturedPiece.type() == PieceType.ROOK) {
			this.clearRookRight(capturedPiece.side(), move.to());
		}
	}

	/**
	 * Rooks not on a1, h1, a8 or h8 change nothing.
	 */
	private void clearRookRight(PlayerSide rookSide, int rookSquare) {
		if (rookSide == PlayerSide.WHITE) {
			if (rookSquare == parseSquare("h1")) {
				this.whiteCastleKingSide = false;
			} else if (rookSquare == parseSquare("a1")) {
				this.whiteCastleQueenSide = false;
			}
			return;
		}

		if (rookSquare == parseSquare("h8")) {
			this.blackCastleKingSide = false;
		} else if (rookSquare == parseSquare("a8")) {
			this.blackCastleQueenSide = false;
		}
	}

	/**
	 * Works backwards from the target: it looks for each kind of attacker on the squares from
	 * which that piece could reach the target.
	 */
	private boolean isSquareAttacked(int targetSquare, PlayerSide attacker) {
		int targetFile = fileOf(targetSquare);
		int targetRank = rankOf(targetSquare);

		if (attacker == PlayerSide.WHITE) {
			if (targetRank > 0) {
				// A white pawn attacking the target stands one rank lower: -9 is the file to the
				// left and -7 the file to the right. The file guards stop the index from wrapping
				// across the board edge. For e4 (28) these are d3 (19) and f3 (21).
				if (targetFile > 0 && this.matches(targetSquare - 9, attacker, PieceType.PAWN)) {
					return true;
				}

				if (targetFile < 7 && this.matches(targetSquare - 7, attacker, PieceType.PAWN)) {
					return true;
				}
			}
		} else if (targetRank < 7) {
			// Black pawns attack downwards, so they stand one rank higher, at +7 (left file) or +9
			// (right file).
			if (targetFile > 0 && this.matches(targetSquare + 7, attacker, PieceType.PAWN)) {
				return true;
			}

			if (targetFile < 7 && this.matches(targetSquare + 9, attacker, PieceType.PAWN)) {
				return true;
			}
		}

		int[][] knightOffsets = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};
		for (int[] offset : knightOffsets) {
			int file = targetFile + offset[0];
			int rank = targetRank + offset[1];
			if (!isInside(file, rank)) {
				continue;
			}

			if (this.matches(index(file, rank), attacker, PieceType.KNIGHT)) {
				return true;
			}
		}

		int[][] bishopLines = {{1, 1}, {-1, 1}, {1, -1}, {-1, -1}};
		if (this.scanLineAttack(targetFile, targetRank, attacker, bishopLines, PieceType.BISHOP, PieceType.QUEEN)) {
			return true;
		}

		int[][] rookLines = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
		if (this.scanLineAttack(targetFile, targetRank, attacker, rookLines, PieceType.ROOK, PieceType.QUEEN)) {
			return true;
		}

		for (int fileOffset = -1; fileOffset <= 1; ++fileOffset) {
			for (int rankOffset = -1; rankOffset <= 1; ++rankOffset) {
				if (fileOffset == 0 && rankOffset == 0) {
					continue;
				}

				int file = targetFile + fileOffset;
				int rank = targetRank + rankOffset;
				if (!isInside(file, rank)) {
					continue;
				}

				if (this.matches(index(file, rank), attacker, PieceType.KING)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Walks each ray outward and looks only at the first occupied square. That piece counts if it
	 * belongs to the attacker and is either given type; a blocker of either colour ends the ray.
	 */
	private boolean scanLineAttack(
		int startFile,
		int startRank,
		PlayerSide attacker,
		int[][] directions,
		PieceType first,
		PieceType second
	) {
		for (int[] direction : directions) {
			int file = startFile + direction[0];
			int rank = startRank + direction[1];

			while (isInside(file, rank)) {
				Piece piece = this.squares[index(file, rank)];
				if (piece == null) {
					file += direction[0];
					rank += direction[1];
					continue;
				}

				if (piece.side() == attacker && (piece.type() == first || piece.type() == second)) {
					return true;
				}

				break;
			}
		}

		return false;
	}

	private boolean matches(int square, PlayerSide side, PieceType type) {
		// The bounds check keeps the pawn offsets from reading outside the array near rank 0 or
		// rank 7.
		if (!isOnBoard(square)) {
			return false;
		}

		Piece piece = this.squares[square];
		return piece != null && piece.side() == side && piece.type() == type;
	}

	/**
	 * Returns the lowest-index king of that side, or -1 when none exists.
	 */
	private int findKing(PlayerSide side) {
		for (int square = 0; square < this.squares.length; ++square) {
			Piece piece = this.squares[square];
			if (piece != null && piece.side() == side && piece.type() == PieceType.KING) {
				return square;
			}
		}

		return -1;
	}

	private void placeBackRank(PlayerSide side, int rank) {
		this.squares[index(0, rank)] = new Piece(side, PieceType.ROOK);
		this.squares[index(1, rank)] = new Piece(side, PieceType.KNIGHT);
		this.squares[index(2, rank)] = new Piece(side, PieceType.BISHOP);
		this.squares[index(3, rank)] = new Piece(side, PieceType.QUEEN);
		this.squares[index(4, rank)] = new Piece(side, PieceType.KING);
		this.squares[index(5, rank)] = new Piece(side, PieceType.BISHOP);
		this.squares[index(6, rank)] = new Piece(side, PieceType.KNIGHT);
		this.squares[index(7, rank)] = new Piece(side, PieceType.ROOK);
	}

	private void placePawns(PlayerSide side, int rank) {
		for (int file = 0; file < 8; ++file) {
			this.squares[index(file, rank)] = new Piece(side, PieceType.PAWN);
		}
	}

	/**
	 * Letters follow the fixed order K, Q, k, q; an empty string means no rights.
	 */
	private String castlingRights() {
		StringBuilder builder = new StringBuilder();
		if (this.whiteCastleKingSide) {
			builder.append('K');
		}

		if (this.whiteCastleQueenSide) {
			builder.append('Q');
		}

		if (this.blackCastleKingSide) {
			builder.append('k');
		}

		if (this.blackCastleQueenSide) {
			builder.append('q');
		}

		return builder.toString();
	}

	private static boolean reachesPromotionRank(int square, PlayerSide side) {
		int rank = rankOf(square);
		// White promotes on rank index 7 (rank 8) and Black on index 0 (rank 1).
		return rank == (side == PlayerSide.WHITE ? 7 : 0);
	}

	private static int index(int file, int rank) {
		return (rank * 8) + file;
	}

	private static int fileOf(int square) {
		// The low three bits give the file and the remaining bits the rank; this is valid only for
		// indexes 0..63.
		return square & 7;
	}

	private static int rankOf(int square) {
		return square >> 3;
	}

	private static boolean isOnBoard(int square) {
		return square >= 0 && square < 64;
	}

	private static boolean isInside(int file, int rank) {
		return file >= 0 && file < 8 && rank >= 0 && rank < 8;
	}

	private static long mixHash(long hash, long value) {
		// Each value is XORed in and then multiplied; long arithmetic wraps on overflow.
		hash ^= value;
		return hash * 0x100000001b3L;
	}

	/**
	 * The file letter is case-insensitive but the rank must be a digit '1'..'8'. For example, "e4"
	 * gives 4 + 3*8 = 28, and any malformed input gives -1.
	 */
	public static int parseSquare(String input) {
		if (input == null || input.length() != 2) {
			return -1;
		}

		char fileChar = Character.toLowerCase(input.charAt(0));
		char rankChar = input.charAt(1);
		if (fileChar < 'a' || fileChar > 'h' || rankChar < '1' || rankChar > '8') {
			return -1;
		}

		return index(fileChar - 'a', rankChar - '1');
	}

	public static String squareName(int square) {
		if (!isOnBoard(square)) {
			// Off-board indexes, including -1, render as "--".
			return "--";
		}

		char file = (char) ('a' + fileOf(square));
		char rank = (char) ('1' + rankOf(square));
		return new String(new char[]{file, rank});
	}
}

/*
 * Holds one chess match around a ChessBoard and a ChessClock: the two seats, a pending clock
 * press, captures, the repetition history and the result. Human moves from clicks or text reach
 * the private submitMove, which applies them, checks for game end and, when timed, waits for the
 * mover's pressClock before the clock switches. In AI mode Black comes from outside:
 * createAiTurnRequest hands out a FEN and snapshot, and applyComputedAiMove accepts a result only
 * while the board still matches that FEN, then presses the clock itself. Settings lock once
 * started; save and load round-trip state through NBT.
 */
package cydara.game;

import cydara.clock.ChessClock;
import cydara.clock.ChessTimeControl;
import cydara.clock.ClockSide;
import cydara.clock.PressResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class ChessMatch {
    private static final String BOARD_FEN_KEY = "BoardFen";
    private static final String CLOCK_KEY = "Clock";
    private static final String WHITE_PLAYER_KEY = "WhitePlayer";
    private static final String BLACK_PLAYER_KEY = "BlackPlayer";
    private static final String PENDING_PRESS_PLAYER_KEY = "PendingPressPlayer";
    private static final String PENDING_PRESS_SIDE_KEY = "PendingPressSide";
    private static final String STARTED_KEY = "Started";
    private static final String FINISHED_KEY = "Finished";
    private static final String RESULT_KEY = "Result";
    private static final String LAST_MOVE_KEY = "LastMove";
    private static final String GAME_MODE_KEY = "GameMode";
    private static final String TIMED_GAME_KEY = "TimedGame";
    private static final String WINNER_KEY = "Winner";
    private static final String AI_DIFFICULTY_KEY = "AiDifficulty";
    private static final String INITIAL_TIME_LIMIT_MINUTES_KEY = "InitialTimeLimitMinutes";
    private static final String POSITION_HISTORY_KEY = "PositionHistory";
    private static final String CAPTURED_BY_WHITE_KEY = "CapturedByWhite";
    private static final String CAPTURED_BY_BLACK_KEY = "CapturedByBlack";
    private static final String CAPTURE_PIECE_SIDE_KEY = "Side";
    private static final String CAPTURE_PIECE_TYPE_KEY = "Type";
    private static final int MIN_TIME_LIMIT_MINUTES = 1;
    private static final int MAX_TIME_LIMIT_MINUTES = 180;
    /**
     * Time limits that cycleInitialTimeLimit steps through in order, wrapping at both ends; every
     * entry lies inside the 1 to 180 minute clamp used by load.
     */
    private static final int[] TIME_LIMIT_PRESETS_MINUTES = {1, 2, 3, 5, 10, 15, 20, 30, 45, 60, 90, 120, 180};

    private final ChessBoard board = new ChessBoard();
    /**
     * Repetition key of every position since the last reset, the starting position included; saved
     * and loaded as a long array.
     */
    private final List<Long> positionHistory = new ArrayList<>();
    /**
     * Occurrence count per key in positionHistory, kept in step by recordCurrentPosition and
     * rebuilt from the list after load; the map itself is not saved.
     */
    private final Map<Long, Integer> repetitionCounts = new HashMap<>();
    /**
     * Pieces taken by White's moves, in capture order; capturedByBlack holds Black's captures the
     * same way.
     */
    private final List<ChessBoard.Piece> capturedByWhite = new ArrayList<>();
    private final List<ChessBoard.Piece> capturedByBlack = new ArrayList<>();
    /**
     * Ten-minute sudden-death clock matching the default initialTimeLimitMinutes; replaced by
     * createConfiguredClock whenever the board is reset or the time limit changes, and kept as is
     * when load finds no saved clock.
     */
    private ChessClock clock = new ChessClock(ChessTimeControl.knockout(Duration.ofMinutes(10), Duration.ZERO, Duration.ZERO));

    private UUID whitePlayer;
    private UUID blackPlayer;
    /**
     * Set after a human move in a timed game to the mover and their side; while pendingPressSide
     * is non-null no further move is accepted and the AI is not asked to move, until that same
     * player presses the clock.
     */
    private UUID pendingPressPlayer;
    private ChessBoard.PlayerSide pendingPressSide;
    /**
     * Player and square of the current selection, with -1 meaning nothing selected; neither is
     * saved, so a loaded match has no selection.
     */
    private UUID selectedPlayer;
    private int selectedSquare = -1;
    private boolean started;
    private boolean finished;
    /**
     * Result text of a finished game, shown by finishedMessage and statusLines; null while the
     * game runs.
     */
    @Nullable
    private Component resultMessage;
    /**
     * UCI text of the last move applied; empty after a reset, and statusLines omits its line while
     * blank.
     */
    private String lastMoveUci = "";
    /**
     * Winning side, or null for a draw or an unfinished game; resultScoreNotation combines it with
     * finished to choose 1-0, 0-1 or 1/2-1/2.
     */
    private ChessBoard.PlayerSide winnerSide;
    private GameMode gameMode = GameMode.PLAYER_VS_PLAYER;
    private boolean timedGame = true;
    /**
     * Kept within 1 to 10 by both setters and by load.
     */
    private int aiDifficulty = 5;
    private int initialTimeLimitMinutes = 10;
    /**
     * Last move and moving piece as returned by the board, plus a counter raised once per applied
     * move; none of the three is saved, so a loaded match starts them at null, null and 0.
     */
    @Nullable
    private ChessBoard.Move lastAppliedMove;
    @Nullable
    private ChessBoard.Piece lastAppliedPiece;
    private long appliedMoveSequence;

    private ChessMatch() {
    }

    /**
     * The match starts unstarted, player versus player, timed, at difficulty 5 with a 10-minute
     * limit.
     */
    public static ChessMatch newStandard() {
        return new ChessMatch();
    }

    /**
     * Clears both seats, the started flag and all per-game state; mode, timing flag, AI difficulty
     * and time limit are kept.
     */
    public void reset(long now) {
        this.whitePlayer = null;
        this.blackPlayer = null;
        this.started = false;
        this.resetBoardState(now);
    }

    /**
     * The caller becomes White and Black stays open for whoever claims it next. resetBoardState
     * must run before clock.start because it replaces the clock; starting first would start a
     * clock that is then thrown away. In an untimed game the clock is never started.
     */
    public void start(UUID startingWhitePlayer, long now) {
        this.started = true;
        this.whitePlayer = startingWhitePlayer;
        this.blackPlayer = null;
        this.resetBoardState(now);
        if (this.timedGame) {
            this.clock.start(now);
        }
    }

    public void reanchorClock(long now) {
        this.clock.reanchor(now);
    }

    public boolean hasStarted() {
        return this.started;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public boolean isTimedGame() {
        return this.timedGame;
    }

    public GameMode gameMode() {
        return this.gameMode;
    }

    public ChessBoard.PlayerSide winnerSide() {
        return this.winnerSide;
    }

    public ChessBoard.Piece pieceAt(int square) {
        return this.board.pieceAt(square);
    }

    @Nullable
    public ChessBoard.Move lastAppliedMove() {
        return this.lastAppliedMove;
    }

    @Nullable
    public ChessBoard.Piece lastAppliedPiece() {
        return this.lastAppliedPiece;
    }

    public long appliedMoveSequence() {
        return this.appliedMoveSequence;
    }

    /**
     * Returns an unmodifiable copy, so callers cannot change the match's own list.
     */
    public List<ChessBoard.Piece> capturedByWhite() {
        return List.copyOf(this.capturedByWhite);
    }

    public List<ChessBoard.Piece> capturedByBlack() {
        return List.copyOf(this.capturedByBlack);
    }

    /**
     * Refused once started; otherwise the message names the newly chosen mode.
     */
    public Component setGameMode(GameMode gameMode) {
        if (this.started) {
            return t("message.cydara.match.game_already_running");
        }

        this.gameMode = gameMode;
        return gameMode == GameMode.PLAYER_VS_AI
            ? t("message.cydara.match.mode_updated_ai")
            : t("message.cydara.match.mode_updated_pvp");
    }

    /**
     * Flips timing only before start; the clock is not rebuilt here, as start builds it from
     * initialTimeLimitMinutes through resetBoardState.
     */
    public Component toggleTimedGame() {
        if (this.started) {
            return t("message.cydara.match.game_already_running");
        }

        this.timedGame = !this.timedGame;
        return this.timedGame
            ? t("message.cydara.match.timed_on", this.initialTimeLimitMinutes)
            : t("message.cydara.match.timed_off");
    }

    public int getAiDifficulty() {
        return this.aiDifficulty;
    }

    public int getInitialTimeLimitMinutes() {
        return this.initialTimeLimitMinutes;
    }

    public Component setAiDifficulty(int difficulty) {
        if (this.started) {
            return t("message.cydara.match.ai_difficulty_locked");
        }

        // Clamps out-of-range input, e.g. 0 becomes 1 and 15 becomes 10.
        this.aiDifficulty = Math.max(1, Math.min(10, difficulty));
        return t("message.cydara.match.ai_difficulty_updated", this.aiDifficulty);
    }

    public Component cycleAiDifficulty(boolean forward) {
        if (this.started) {
            return t("message.cydara.match.ai_difficulty_locked");
        }

        // Wraps around: forward from 10 goes to 1, backward from 1 goes to 10.
        if (forward) {
            this.aiDifficulty = this.aiDifficulty >= 10 ? 1 : this.aiDifficulty + 1;
        } else {
            this.aiDifficulty = this.aiDifficulty <= 1 ? 10 : this.aiDifficulty - 1;
        }

        return t("message.cydara.match.ai_difficulty_updated", this.aiDifficulty);
    }

    public Component cycleInitialTimeLimit(boolean forward) {
        if (this.started) {
            return t("message.cydara.match.time_limit_locked");
        }

        // A stored value need not be a preset, since load accepts any value from 1 to 180, so
        // stepping starts from the nearest preset: 7 maps to 5 and steps forward to 10; for a tie
        // such as 25 the earlier preset 20 wins.
        int currentIndex = this.closestTimeLimitPresetIndex(this.initialTimeLimitMinutes);
        int nextIndex;
        if (forward) {
            nextIndex = (currentIndex + 1) % TIME_LIMIT_PRESETS_MINUTES.length;
        } else {
            // Adding the length before the modulo keeps the index non-negative: backward from
            // index 0 (1 minute) gives (0 - 1 + 13) % 13 = 12, i.e. 180 minutes.
            nextIndex = (currentIndex - 1 + TIME_LIMIT_PRESETS_MINUTES.length) % TIME_LIMIT_PRESETS_MINUTES.length;
        }

        this.initialTimeLimitMinutes = TIME_LIMIT_PRESETS_MINUTES[nextIndex];
        // Rebuilds the clock at once so the new limit is shown before the game starts.
        this.clock = this.createConfiguredClock();
        return t("message.cydara.match.time_limit_updated", this.initialTimeLimitMinutes);
    }

    public boolean isAwaitingAiMove(long now) {
        return this.shouldComputeAiMove(now);
    }

    /**
     * Returns null when the AI should not move now; otherwise the FEN must come back with the
     * result to applyComputedAiMove, so a move computed for a position that has since changed is
     * discarded.
     */
    @Nullable
    public AiTurnRequest createAiTurnRequest(long now) {
        if (!this.shouldComputeAiMove(now)) {
            return null;
        }
        return new AiTurnRequest(this.board.toFen(), this.board.copy(), this.aiDifficulty);
    }

    @Nullable
    public Component applyComputedAiMove(String expectedFen, @Nullable ChessBoard.Move aiMove, long now) {
        // Returns null, meaning nothing to report, when it is no longer Black's AI turn, the
        // position differs from the request, or a timed clock is not on Black.
        if (!this.isAiTurnState()) {
            return null;
        }

        if (!this.board.toFen().equals(expectedFen)) {
            return null;
        }

        if (this.timedGame && this.clock.getActiveSide() != ClockSide.BLACK) {
            return null;
        }

        // Black's time ran out while thinking: the move is not played and the game stays open for
        // White to claim the flag.
        if (this.timedGame && this.clock.getRemainingMillis(ClockSide.BLACK, now) <= 0) {
            return t("message.cydara.match.ai_flag_fallen");
        }

        ChessBoard.Move resolvedMove = aiMove;
        // A missing or illegal suggestion is replaced by the first move in the board's legal move
        // list.
        if (resolvedMove == null || !this.board.isLegalMove(resolvedMove)) {
            resolvedMove = this.fallbackAiMove();
        }

        // No legal move at all: the match ends with no winner and the draw message.
        if (resolvedMove == null) {
            this.clock.stop(now);
            this.finished = true;
            this.winnerSide = null;
            this.resultMessage = t("message.cydara.match.draw");
            return this.finishedMessage(now);
        }

        // Same bookkeeping as a human move, in the same order: record move, capture and sequence,
        // then clear any selection before checking for game end.
        ChessBoard.MoveResult moveResult = this.board.apply(resolvedMove);
        this.lastAppliedMove = moveResult.move();
        this.lastAppliedPiece = moveResult.movingPiece();
        this.recordCapture(moveResult);
        this.appliedMoveSequence++;
        this.lastMoveUci = resolvedMove.toUci();
        this.clearSelection();
        Component terminalMessage = this.resolveAfterAppliedMove(moveResult, ChessBoard.PlayerSide.BLACK, now);
        // The game has ended and resolveAfterAppliedMove already stopped the clock, so no clock
        // press is made.
        if (terminalMessage != null) {
            return t("message.cydara.match.ai_plays", this.lastMoveUci)
                .m_7220_(Component.m_237113_(" "))
                .m_7220_(terminalMessage);
        }

        MutableComponent message = t("message.cydara.match.ai_plays", this.lastMoveUci);
        if (moveResult.check()) {
            message.m_7220_(Component.m_237113_(" "))
                .m_7220_(t("message.cydara.match.check"));
        }
        // The AI presses its own clock at once instead of leaving a pending press; on
        // FLAG_MUST_BE_CLAIMED a new message is returned without the check notice or clock
        // summary.
        if (this.timedGame) {
            PressResult pressResult = this.clock.press(now);
            if (pressResult == PressResult.FLAG_MUST_BE_CLAIMED) {
                return t("message.cydara.match.ai_plays", this.lastMoveUci)
                    .m_7220_(Component.m_237113_(" "))
                    .m_7220_(t("message.cydara.match.ai_flag_fallen_short"));
            }
            if (pressResult == PressResult.SWITCHED) {
                message.m_7220_(Component.m_237113_(" "))
                    .m_7220_(t("message.cydara.match.ai_clock_switch", sideName(ChessBoard.PlayerSide.WHITE)))
                    .m_7220_(Component.m_237113_(" "))
                    .m_7220_(this.clockSummary(now));
            }
        } else {
            message.m_7220_(Component.m_237113_(" "))
                .m_7220_(t("message.cydara.match.turn_simple", sideName(ChessBoard.PlayerSide.WHITE)));
        }
        return message;
    }

    /**
     * Refuses the AI seat and a seat held by someone else. A player already on the other side
     * moves across, freeing the old seat: White choosing Black while Black is open leaves White
     * open. Choosing the seat already held just sets it again.
     */
    public Component assignPlayer(UUID playerId, ChessBoard.PlayerSide side) {
        if (this.isAiControlled(side)) {
            return t("message.cydara.match.ai_controlled", sideName(side));
        }

        ChessBoard.PlayerSide currentSide = this.sideFor(playerId);
        UUID occupant = this.assignedPlayer(side);

        if (occupant != null && !occupant.equals(playerId)) {
            return t("message.cydara.match.side_already_assigned", sideName(side));
        }
        if (currentSide != null && currentSide != side) {
            this.setAssignedPlayer(currentSide, null);
        }

        this.setAssignedPlayer(side, playerId);
        return t("message.cydara.match.assigned_side", sideName(side));
    }

    /**
     * Checks run in a fixed order: started, not finished, no pending press, a piece on the square,
     * that piece's side to move, not the AI side. An unseated player is seated on the piece's side
     * when that seat is open, so clicking a piece is enough to join.
     */
    public Component selectPiece(UUID playerId, int square, long now) {
        if (!this.started) {
            return t("message.cydara.match.start_from_menu");
        }
        if (this.finished) {
            return this.finishedStatus();
        }
        if (this.pendingPressSide != null) {
            return t("message.cydara.match.waiting_for_clock_press");
        }

        ChessBoard.Piece piece = this.board.pieceAt(square);
        if (piece == null) {
            return t("message.cydara.match.no_piece_on", ChessBoard.squareName(square));
        }
        if (piece.side() != this.board.sideToMove()) {
            return t("message.cydara.match.not_side_turn", sideName(piece.side()));
        }
        if (this.isAiControlled(piece.side())) {
            return t("message.cydara.match.ai_controlled", sideName(piece.side()));
        }

        UUID occupant = this.assignedPlayer(piece.side());
        ChessBoard.PlayerSide playerSide = this.sideFor(playerId);
        if (playerSide == null) {
            if (occupant != null) {
                return t("message.cydara.match.side_already_assigned", sideName(piece.side()));
            }

            this.setAssignedPlayer(piece.side(), playerId);
            playerSide = piece.side();
        }

        if (playerSide != piece.side()) {
            return t("message.cydara.match.you_are_playing", sideName(playerSide));
        }
        // A player with no time left may not select; the flag still has to be claimed by the
        // opponent.
        if (this.timedGame && this.clock.getRemainingMillis(toClockSide(playerSide), now) <= 0) {
            return t("message.cydara.match.time_expired");
        }

        this.selectedPlayer = playerId;
        this.selectedSquare = square;
        // The message lists the piece's legal target squares built by targetPreview.
        return t("message.cydara.match.selected_piece", ChessBoard.squareName(square), this.targetPreview(square));
    }

    /**
     * With a selection owned by this player: clicking it again clears it, clicking an enemy piece
     * tries the capture with auto-seating, and any other click reselects. If the selected square
     * has been emptied since, the stale selection is dropped and the click is handled as a fresh
     * select.
     */
    public Component handlePieceClick(UUID playerId, int square, long now) {
        if (this.selectedSquare >= 0 && playerId.equals(this.selectedPlayer)) {
            if (square == this.selectedSquare) {
                this.clearSelection();
                return t("message.cydara.match.selection_cleared");
            }

            ChessBoard.Piece selectedPiece = this.board.pieceAt(this.selectedSquare);
            ChessBoard.Piece clickedPiece = this.board.pieceAt(square);
            if (selectedPiece == null) {
                this.clearSelection();
                return this.selectPiece(playerId, square, now);
            }

            if (clickedPiece != null && clickedPiece.side() != selectedPiece.side()) {
                return this.submitMove(playerId, this.selectedSquare, square, now, true);
            }

            return this.selectPiece(playerId, square, now);
        }

        return this.selectPiece(playerId, square, now);
    }

    /**
     * Handles clicks on target squares: with a selection the move is tried (same square clears
     * it); without one, a click on a piece selects it and a click on an empty square asks for a
     * selection first.
     */
    public Component playSelectedMove(UUID playerId, int targetSquare, long now) {
        if (this.selectedSquare >= 0 && playerId.equals(this.selectedPlayer)) {
            if (targetSquare == this.selectedSquare) {
                this.clearSelection();
                return t("message.cydara.match.selection_cleared");
            }
            return this.submitMove(playerId, this.selectedSquare, targetSquare, now, true);
        }

        ChessBoard.Piece targetPiece = this.board.pieceAt(targetSquare);
        if (targetPiece != null) {
            return this.selectPiece(playerId, targetSquare, now);
        }

        return t("message.cydara.match.select_piece_first");
    }

    /**
     * Text entry path: the board parses the UCI text and auto-seating is off, so the player must
     * already hold a seat.
     */
    public Component submitMove(UUID playerId, String moveText, long now) {
        ChessBoard.Move move = this.board.parseUci(moveText);
        if (move == null) {
            return t("message.cydara.match.invalid_move_format");
        }
        return this.submitMove(playerId, move, now, false);
    }

    public Component submitMove(UUID playerId, int fromSquare, int toSquare, long now) {
        return this.submitMove(playerId, fromSquare, toSquare, now, false);
    }

    /**
     * Several legal moves share one destination only as pawn promotions; the loop keeps the queen
     * promotion when present and otherwise the last match. No match means the square pair is not a
     * legal move.
     */
    public Component submitMove(UUID playerId, int fromSquare, int toSquare, long now, boolean allowAutoAssign) {
        ChessBoard.Move move = null;

        for (ChessBoard.Move candidate : this.board.legalMovesFrom(fromSquare)) {
            if (candidate.to() != toSquare) {
                continue;
            }

            move = candidate;
            if (candidate.promotion() == ChessBoard.PieceType.QUEEN) {
                break;
            }
        }

        if (move == null) {
            return t("message.cydara.match.illegal_move",
                ChessBoard.squareName(fromSquare) + ChessBoard.squareName(toSquare));
        }

        return this.submitMove(playerId, move, now, allowAutoAssign);
    }

    /**
     * Completes a timed move: only the player who made the pending move, from the seat they moved
     * for, can press. The pending state is cleared only when the clock actually switches; on a
     * fallen flag or a stopped clock it stays set.
     */
    public Component pressClock(UUID playerId, long now) {
        if (!this.started) {
            return t("message.cydara.match.game_not_started");
        }
        if (!this.timedGame) {
            return t("message.cydara.match.untimed_auto_switch");
        }
        if (this.finished) {
            return this.finishedMessage(now);
        }
        if (this.pendingPressSide == null) {
            // No pending press but a finished clock means a flag fell and the match has to be
            // reset.
            if (this.clock.isFinished()) {
                return t("message.cydara.match.flag_fallen_reset");
            }
            return t("message.cydara.match.no_move_waiting");
        }

        ChessBoard.PlayerSide playerSide = this.sideFor(playerId);
        if (playerSide == null) {
            return t("message.cydara.match.only_assigned_confirm");
        }
        if (!playerId.equals(this.pendingPressPlayer) || playerSide != this.pendingPressSide) {
            return t("message.cydara.match.same_player_press");
        }

        PressResult result = this.clock.press(now);
        if (result == PressResult.FLAG_MUST_BE_CLAIMED) {
            return t("message.cydara.match.flag_fell_for", sideName(playerSide));
        }
        if (result != PressResult.SWITCHED) {
            return t("message.cydara.match.clock_not_running");
        }

        this.pendingPressPlayer = null;
        this.pendingPressSide = null;
        MutableComponent message = t("message.cydara.match.move_confirmed", sideName(this.board.sideToMove()), this.clockSummary(now));
        // After White's press in AI mode this adds the thinking notice, since Black's move can now
        // be computed.
        if (this.isAwaitingAiMove(now)) {
            message.m_7220_(Component.m_237113_(" "))
                .m_7220_(t("message.cydara.match.ai_thinking"));
        }
        return message;
    }

    /**
     * Before start it resets the setup; during a running timed game it acts as a flag claim by the
     * caller; otherwise, as after the game ends or in an untimed game, it resets the match.
     */
    public Component centralButton(UUID playerId, long now) {
        if (!this.started) {
            this.reset(now);
            return t("message.cydara.match.configuration_reset");
        }
        if (this.timedGame && !this.finished && this.clock.isRunning()) {
            return this.claimFlag(playerId, now);
        }

        this.reset(now);
        return t("message.cydara.match.game_reset");
    }

    /**
     * Only the seated side that is not on the move may claim, and only when the clock accepts the
     * claim. If claimFlag fails, remaining time above zero gives the not-yet message and anything
     * else the general refusal. On success the flagged side loses.
     */
    public Component claimFlag(UUID playerId, long now) {
        if (!this.started) {
            return t("message.cydara.match.flag_not_available");
        }
        if (!this.timedGame) {
            return t("message.cydara.match.no_flag_untimed");
        }
        if (this.finished) {
            return this.finishedMessage(now);
        }

        ChessBoard.PlayerSide claimant = this.sideFor(playerId);
        if (claimant == null) {
            return t("message.cydara.match.only_assigned_claim");
        }

        ClockSide activeClockSide = this.clock.getActiveSide();
        if (claimant == fromClockSide(activeClockSide)) {
            return t("message.cydara.match.cannot_claim_own_flag");
        }

        if (!this.clock.claimFlag(now)) {
            if (this.clock.getRemainingMillis(activeClockSide, now) > 0) {
                return t("message.cydara.match.no_flag_yet");
            }
            return t("message.cydara.match.cannot_claim_now");
        }

        this.pendingPressPlayer = null;
        this.pendingPressSide = null;
        this.clearSelection();
        this.finished = true;
        ChessBoard.PlayerSide loser = fromClockSide(this.clock.getFlaggedSide());
        this.winnerSide = loser.opponent();
        this.resultMessage = t("message.cydara.match.loses_on_time", sideName(loser));
        return this.finishedMessage(now);
    }

    /**
     * Any seated player may resign during a started game, even on the opponent's turn, and the
     * opponent is recorded as winner. The clock is stopped even in an untimed game.
     */
    public Component resign(UUID playerId, long now) {
        if (!this.started) {
            return t("message.cydara.match.game_not_started");
        }
        if (this.finished) {
            return this.finishedMessage(now);
        }

        ChessBoard.PlayerSide playerSide = this.sideFor(playerId);
        if (playerSide == null) {
            return t("message.cydara.match.assign_before_resign");
        }

        this.clock.stop(now);
        this.pendingPressPlayer = null;
        this.pendingPressSide = null;
        this.clearSelection();
        this.finished = true;
        this.winnerSide = playerSide.opponent();
        this.resultMessage = t("message.cydara.match.resigns", sideName(playerSide), sideName(playerSide.opponent()));
        return this.finishedMessage(now);
    }

    /**
     * Stops a running timed clock, then clears seats and board state through reset; settings are
     * kept.
     */
    public Component stopMatch(long now) {
        if (this.started && this.timedGame) {
            this.clock.stop(now);
        }
        this.reset(now);
        return t("message.cydara.match.game_stopped");
    }

    /**
     * State precedence is setup, then finished, then waiting for a press, then in progress. In AI
     * mode the Black entry shows the AI label instead of the stored seat. The ASCII board is split
     * on any line break (\R) into one component per row.
     */
    public List<Component> statusLines(long now) {
        List<Component> lines = new ArrayList<>();
        Component state;
        if (!this.started) {
            state = t("status.cydara.state.setup");
        } else if (this.finished) {
            state = t("status.cydara.state.finished");
        } else if (this.pendingPressSide != null) {
            state = t("status.cydara.state.waiting_press");
        } else {
            state = t("status.cydara.state.in_progress");
        }
        lines.add(t("status.cydara.status", state));
        lines.add(t("status.cydara.mode", this.gameMode.label(), this.timedGame
            ? t("status.cydara.clock_mode.timed", this.initialTimeLimitMinutes)
            : t("status.cydara.clock_mode.off")));
        lines.add(t("status.cydara.turn", sideName(this.board.sideToMove()), this.clockState(now)));
        lines.add(t(
            "status.cydara.players",
            this.playerLabel(this.whitePlayer),
            this.gameMode == GameMode.PLAYER_VS_AI ? t("text.cydara.ai") : this.playerLabel(this.blackPlayer)
        ));
        if (this.timedGame) {
            lines.add(t(
                "status.cydara.time",
                this.formatMillis(this.clock.getRemainingMillis(ClockSide.WHITE, now)),
                this.formatMillis(this.clock.getRemainingMillis(ClockSide.BLACK, now))
            ));
        }
        if (this.selectedSquare >= 0) {
            lines.add(t("status.cydara.selection", ChessBoard.squareName(this.selectedSquare)));
        }
        if (!this.lastMoveUci.isBlank()) {
            lines.add(t("status.cydara.last_move", this.lastMoveUci));
        }
        if (this.resultMessage != null) {
            lines.add(t("status.cydara.result", this.decorateWithScore(this.resultMessage.m_6881_())));
        }

        String[] boardLines = this.board.renderAscii().split("\\R");
        for (String line : boardLines) {
            lines.add(Component.m_237113_(line));
        }
        return lines;
    }

    /**
     * Empty seats and a null pending side or winner are left out, and load reads those missing
     * keys as null. Selection, last applied move and move sequence are not written.
     */
    public CompoundTag save(long now) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_(BOARD_FEN_KEY, this.board.toFen());
        tag.m_128365_(CLOCK_KEY, this.clock.save(now));
        putUuid(tag, WHITE_PLAYER_KEY, this.whitePlayer);
        putUuid(tag, BLACK_PLAYER_KEY, this.blackPlayer);
        putUuid(tag, PENDING_PRESS_PLAYER_KEY, this.pendingPressPlayer);
        if (this.pendingPressSide != null) {
            tag.m_128359_(PENDING_PRESS_SIDE_KEY, this.pendingPressSide.name());
        }
        tag.m_128379_(STARTED_KEY, this.started);
        tag.m_128379_(FINISHED_KEY, this.finished);
        // The result is stored as its serialized text, or an empty string when absent or when
        // serialization gives null; load turns empty back into null.
        String serializedResult = this.resultMessage == null ? "" : Component.Serializer.m_130703_(this.resultMessage);
        tag.m_128359_(RESULT_KEY, serializedResult == null ? "" : serializedResult);
        tag.m_128359_(LAST_MOVE_KEY, this.lastMoveUci);
        tag.m_128359_(GAME_MODE_KEY, this.gameMode.name());
        tag.m_128379_(TIMED_GAME_KEY, this.timedGame);
        tag.m_128405_(AI_DIFFICULTY_KEY, this.aiDifficulty);
        tag.m_128405_(INITIAL_TIME_LIMIT_MINUTES_KEY, this.initialTimeLimitMinutes);
        tag.m_128388_(POSITION_HISTORY_KEY, toLongArray(this.positionHistory));
        tag.m_128365_(CAPTURED_BY_WHITE_KEY, this.saveCapturedPieces(this.capturedByWhite));
        tag.m_128365_(CAPTURED_BY_BLACK_KEY, this.saveCapturedPieces(this.capturedByBlack));
        if (this.winnerSide != null) {
            tag.m_128359_(WINNER_KEY, this.winnerSide.name());
        }
        return tag;
    }

    /**
     * Starts from the default match and overwrites fields. Missing entries fall back: no clock
     * keeps the ten-minute default, no timed flag means timed, difficulty 5 and limit 10; stored
     * numbers are clamped to 1..10 and 1..180.
     */
    public static ChessMatch load(CompoundTag tag) {
        ChessMatch match = new ChessMatch();
        match.board.loadFromFen(tag.m_128461_(BOARD_FEN_KEY));
        // NBT type ids: 3 = int, 8 = string, 10 = compound
        if (tag.m_128425_(CLOCK_KEY, 10)) {
            match.clock = ChessClock.load(tag.m_128469_(CLOCK_KEY));
        }
        match.whitePlayer = parseUuid(tag.m_128461_(WHITE_PLAYER_KEY));
        match.blackPlayer = parseUuid(tag.m_128461_(BLACK_PLAYER_KEY));
        match.pendingPressPlayer = parseUuid(tag.m_128461_(PENDING_PRESS_PLAYER_KEY));
        String pendingSide = tag.m_128461_(PENDING_PRESS_SIDE_KEY);
        // Any non-blank value other than BLACK, in any letter case, is read as White; the winner
        // below follows the same rule.
        if (!pendingSide.isBlank()) {
            match.pendingPressSide = "BLACK".equalsIgnoreCase(pendingSide)
                ? ChessBoard.PlayerSide.BLACK
                : ChessBoard.PlayerSide.WHITE;
        }
        match.started = tag.m_128471_(STARTED_KEY);
        match.finished = tag.m_128471_(FINISHED_KEY);
        match.resultMessage = parseSavedMessage(tag.m_128461_(RESULT_KEY));
        match.lastMoveUci = tag.m_128461_(LAST_MOVE_KEY);
        match.gameMode = GameMode.fromSerialized(tag.m_128461_(GAME_MODE_KEY));
        match.timedGame = !tag.m_128441_(TIMED_GAME_KEY) || tag.m_128471_(TIMED_GAME_KEY);
        match.aiDifficulty = tag.m_128425_(AI_DIFFICULTY_KEY, 3)
            ? Math.max(1, Math.min(10, tag.m_128451_(AI_DIFFICULTY_KEY)))
            : 5;
        match.initialTimeLimitMinutes = tag.m_128425_(INITIAL_TIME_LIMIT_MINUTES_KEY, 3)
            ? clampTimeLimitMinutes(tag.m_128451_(INITIAL_TIME_LIMIT_MINUTES_KEY))
            : 10;
        match.capturedByWhite.clear();
        match.capturedByWhite.addAll(loadCapturedPieces(tag, CAPTURED_BY_WHITE_KEY));
        match.capturedByBlack.clear();
        match.capturedByBlack.addAll(loadCapturedPieces(tag, CAPTURED_BY_BLACK_KEY));
        match.positionHistory.clear();
        // An empty history is seeded with the current board key so the current position counts
        // once toward repetition.
        for (long key : tag.m_128467_(POSITION_HISTORY_KEY)) {
            match.positionHistory.add(key);
        }
        if (match.positionHistory.isEmpty()) {
            match.positionHistory.add(match.board.repetitionKey());
        }
        // The counts map is not saved, so it is rebuilt from the loaded list.
        match.rebuildRepetitionCounts();
        match.winnerSide = tag.m_128425_(WINNER_KEY, 8)
            ? ("BLACK".equalsIgnoreCase(tag.m_128461_(WINNER_KEY)) ? ChessBoard.PlayerSide.BLACK : ChessBoard.PlayerSide.WHITE)
            : null;
        match.selectedPlayer = null;
        match.selectedSquare = -1;
        return match;
    }

    /**
     * Shared by reset and start: builds a clock from the current time limit and clears every
     * per-game field, leaving seats, the started flag and settings to the caller. The new clock is
     * reanchored to now as the last step.
     */
    private void resetBoardState(long now) {
        this.board.reset();
        this.resetPositionHistory();
        this.clock = this.createConfiguredClock();
        this.pendingPressPlayer = null;
        this.pendingPressSide = null;
        this.clearSelection();
        this.finished = false;
        this.resultMessage = null;
        this.lastMoveUci = "";
        this.winnerSide = null;
        this.lastAppliedMove = null;
        this.lastAppliedPiece = null;
        this.appliedMoveSequence = 0;
        this.capturedByWhite.clear();
        this.capturedByBlack.clear();
        this.clock.reanchor(now);
    }

    private ChessClock createConfiguredClock() {
        return new ChessClock(ChessTimeControl.knockout(Duration.ofMinutes(this.initialTimeLimitMinutes), Duration.ZERO, Duration.ZERO));
    }

    /**
     * Linear scan for the preset with the smallest absolute difference; the strict less-than keeps
     * the lower index on ties.
     */
    private int closestTimeLimitPresetIndex(int minutes) {
        int closestIndex = 0;
        int smallestDistance = Integer.MAX_VALUE;
        for (int index = 0; index < TIME_LIMIT_PRESETS_MINUTES.length; index++) {
            int distance = Math.abs(TIME_LIMIT_PRESETS_MINUTES[index] - minutes);
            if (distance < smallestDistance) {
                smallestDistance = distance;
                closestIndex = index;
            }
        }
        return closestIndex;
    }

    private static int clampTimeLimitMinutes(int minutes) {
        return Math.max(MIN_TIME_LIMIT_MINUTES, Math.min(MAX_TIME_LIMIT_MINUTES, minutes));
    }

    /**
     * Credits the capture to the mover's side; moves without a capture leave both lists untouched.
     */
    private void recordCapture(ChessBoard.MoveResult moveResult) {
        ChessBoard.Piece capturedPiece = moveResult.capturedPiece();
        if (capturedPiece == null) {
            return;
        }

        if (moveResult.movingPiece().side() == ChessBoard.PlayerSide.WHITE) {
            this.capturedByWhite.add(capturedPiece);
        } else {
            this.capturedByBlack.add(capturedPiece);
        }
    }

    /**
     * Each piece becomes a compound holding the side and type enum names, read back by
     * loadCapturedPieces.
     */
    private ListTag saveCapturedPieces(List<ChessBoard.Piece> capturedPieces) {
        ListTag listTag = new ListTag();
        for (ChessBoard.Piece capturedPiece : capturedPieces) {
            CompoundTag pieceTag = new CompoundTag();
            pieceTag.m_128359_(CAPTURE_PIECE_SIDE_KEY, capturedPiece.side().name());
            pieceTag.m_128359_(CAPTURE_PIECE_TYPE_KEY, capturedPiece.type().name());
            listTag.add(pieceTag);
        }
        return listTag;
    }

    /**
     * A missing key gives an empty list. Entries that are not compounds, or whose side or type
     * name is no known enum constant, are skipped one by one instead of failing the load.
     */
    private static List<ChessBoard.Piece> loadCapturedPieces(CompoundTag rootTag, String key) {
        List<ChessBoard.Piece> capturedPieces = new ArrayList<>();
        // NBT type ids: 9 = list, 10 = compound
        if (!rootTag.m_128425_(key, 9)) {
            return capturedPieces;
        }

        ListTag listTag = rootTag.m_128437_(key, 10);
        for (Tag entry : listTag) {
            if (!(entry instanceof CompoundTag pieceTag)) {
                continue;
            }

            String sideName = pieceTag.m_128461_(CAPTURE_PIECE_SIDE_KEY);
            String typeName = pieceTag.m_128461_(CAPTURE_PIECE_TYPE_KEY);
            try {
                ChessBoard.PlayerSide side = ChessBoard.PlayerSide.valueOf(sideName);
                ChessBoard.PieceType type = ChessBoard.PieceType.valueOf(typeName);
                capturedPieces.add(new ChessBoard.Piece(side, type));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return capturedPieces;
    }

    /**
     * Core of every human move. Gates in order: started, not finished, no pending press, a seat
     * (auto-seated on the side to move only when allowed, not AI and open), not the AI side, the
     * side to move, then when timed the clock on that side with time left, and finally legality.
     */
    private Component submitMove(UUID playerId, ChessBoard.Move move, long now, boolean allowAutoAssign) {
        if (!this.started) {
            return t("message.cydara.match.game_not_started");
        }
        if (this.finished) {
            return this.finishedMessage(now);
        }
        if (this.pendingPressSide != null) {
            return t("message.cydara.match.waiting_for_clock_press");
        }

        ChessBoard.PlayerSide playerSide = this.sideFor(playerId);
        if (playerSide == null && allowAutoAssign
            && !this.isAiControlled(this.board.sideToMove())
            && this.assignedPlayer(this.board.sideToMove()) == null) {
            this.setAssignedPlayer(this.board.sideToMove(), playerId);
            playerSide = this.board.sideToMove();
        }
        if (playerSide == null) {
            return t("message.cydara.match.assign_with_command");
        }
        if (this.isAiControlled(playerSide)) {
            return t("message.cydara.match.ai_controlled", sideName(playerSide));
        }
        if (playerSide != this.board.sideToMove()) {
            return t("message.cydara.match.not_your_turn");
        }
        if (this.timedGame) {
            ClockSide activeClockSide = this.clock.getActiveSide();
            if (activeClockSide != toClockSide(playerSide)) {
                return t("message.cydara.match.clock_not_on_your_side");
            }
            if (this.clock.getRemainingMillis(activeClockSide, now) <= 0) {
                return t("message.cydara.match.time_expired");
            }
        }
        if (!this.board.isLegalMove(move)) {
            return t("message.cydara.match.illegal_move", move.toUci());
        }

        // Bookkeeping comes before resolveAfterAppliedMove so a final message sees the new
        // position and capture lists.
        ChessBoard.MoveResult moveResult = this.board.apply(move);
        this.lastAppliedMove = moveResult.move();
        this.lastAppliedPiece = moveResult.movingPiece();
        this.recordCapture(moveResult);
        this.appliedMoveSequence++;
        this.lastMoveUci = move.toUci();
        this.clearSelection();
        Component terminalMessage = this.resolveAfterAppliedMove(moveResult, playerSide, now);
        if (terminalMessage != null) {
            return terminalMessage;
        }

        // Timed games wait for the mover to press the clock; untimed games pass the turn at once,
        // so the AI may be asked right away.
        if (this.timedGame) {
            this.pendingPressPlayer = playerId;
            this.pendingPressSide = playerSide;
        } else {
            this.pendingPressPlayer = null;
            this.pendingPressSide = null;
        }
        MutableComponent message = t("message.cydara.match.move_played", this.lastMoveUci);
        if (moveResult.check()) {
            message.m_7220_(Component.m_237113_(" "))
                .m_7220_(t("message.cydara.match.check"));
        }
        if (this.timedGame) {
            message.m_7220_(Component.m_237113_(" "))
                .m_7220_(t("message.cydara.match.press_clock"))
                .m_7220_(Component.m_237113_(" "))
                .m_7220_(this.clockSummary(now));
        } else {
            message.m_7220_(Component.m_237113_(" "))
                .m_7220_(t("message.cydara.match.turn_simple", sideName(this.board.sideToMove())));
            if (this.isAwaitingAiMove(now)) {
                message.m_7220_(Component.m_237113_(" "))
                    .m_7220_(t("message.cydara.match.ai_thinking"));
            }
        }
        return message;
    }

    /**
     * Records the new position first so the repetition count includes it. Ends are checked as
     * checkmate, stalemate, 75-move, 50-move, insufficient material, threefold; the first hit
     * stops the clock, sets the winner (the mover for mate, null otherwise) and returns the final
     * message. Returns null when play goes on.
     */
    @Nullable
    private Component resolveAfterAppliedMove(ChessBoard.MoveResult moveResult, ChessBoard.PlayerSide mover, long now) {
        this.recordCurrentPosition();
        if (moveResult.checkmate()) {
            this.clock.stop(now);
            this.finished = true;
            this.winnerSide = mover;
            this.resultMessage = t("message.cydara.match.checkmate", sideName(mover));
            return this.finishedMessage(now);
        }
        if (moveResult.stalemate()) {
            this.clock.stop(now);
            this.finished = true;
            this.winnerSide = null;
            this.resultMessage = t("message.cydara.match.stalemate");
            return this.finishedMessage(now);
        }
        if (moveResult.seventyFiveMoveDraw()) {
            this.clock.stop(now);
            this.finished = true;
            this.winnerSide = null;
            this.resultMessage = t("message.cydara.match.seventy_five_move_draw");
            return this.finishedMessage(now);
        }
        if (moveResult.fiftyMoveDraw()) {
            this.clock.stop(now);
            this.finished = true;
            this.winnerSide = null;
            this.resultMessage = t("message.cydara.match.fifty_move_draw");
            return this.finishedMessage(now);
        }
        if (this.board.isInsufficientMaterial()) {
            this.clock.stop(now);
            this.finished = true;
            this.winnerSide = null;
            this.resultMessage = t("message.cydara.match.insufficient_material_draw");
            return this.finishedMessage(now);
        }
        // Counts every occurrence since the last reset, not just consecutive ones: the third time
        // the same key is recorded ends the game.
        if (this.currentRepetitionCount() >= 3) {
            this.clock.stop(now);
            this.finished = true;
            this.winnerSide = null;
            this.resultMessage = t("message.cydara.match.threefold_repetition_draw");
            return this.finishedMessage(now);
        }
        return null;
    }

    /**
     * Untimed games need only the turn state; timed games also need Black's clock active with time
     * above zero.
     */
    private boolean shouldComputeAiMove(long now) {
        if (!this.isAiTurnState()) {
            return false;
        }
        if (!this.timedGame) {
            return true;
        }
        if (this.clock.getActiveSide() != ClockSide.BLACK) {
            return false;
        }
        return this.clock.getRemainingMillis(ClockSide.BLACK, now) > 0;
    }

    /**
     * AI turn means started, unfinished, AI mode, Black to move, and no human clock press
     * outstanding.
     */
    private boolean isAiTurnState() {
        return this.started
            && !this.finished
            && this.gameMode == GameMode.PLAYER_VS_AI
            && this.board.sideToMove() == ChessBoard.PlayerSide.BLACK
            && this.pendingPressSide == null;
    }

    @Nullable
    private ChessBoard.Move fallbackAiMove() {
        List<ChessBoard.Move> legalMoves = this.board.legalMoves();
        if (legalMoves.isEmpty()) {
            return null;
        }
        return legalMoves.get(0);
    }

    /**
     * Any side other than White maps to the Black seat.
     */
    private UUID assignedPlayer(ChessBoard.PlayerSide side) {
        return side == ChessBoard.PlayerSide.WHITE ? this.whitePlayer : this.blackPlayer;
    }

    private void setAssignedPlayer(ChessBoard.PlayerSide side, UUID playerId) {
        if (side == ChessBoard.PlayerSide.WHITE) {
            this.whitePlayer = playerId;
        } else {
            this.blackPlayer = playerId;
        }
    }

    /**
     * Null for a null id or a player holding neither seat.
     */
    private ChessBoard.PlayerSide sideFor(UUID playerId) {
        if (playerId == null) {
            return null;
        }
        if (playerId.equals(this.whitePlayer)) {
            return ChessBoard.PlayerSide.WHITE;
        }
        if (playerId.equals(this.blackPlayer)) {
            return ChessBoard.PlayerSide.BLACK;
        }
        return null;
    }

    /**
     * Final result with score prefix, plus both clocks when timed; finishedStatus gives the same
     * without the clock text.
     */
    private Component finishedMessage(long now) {
        Component base = this.resultMessage == null ? t("message.cydara.match.finished") : this.resultMessage.m_6881_();
        Component decorated = this.decorateWithScore(base);
        if (!this.timedGame) {
            return decorated;
        }
        return decorated.m_6881_()
            .m_7220_(Component.m_237113_(" "))
            .m_7220_(this.clockSummary(now));
    }

    private Component finishedStatus() {
        Component base = this.resultMessage == null ? t("message.cydara.match.finished") : this.resultMessage.m_6881_();
        return this.decorateWithScore(base);
    }

    private Component clockSummary(long now) {
        return t(
            "text.cydara.clock_summary",
            this.formatMillis(this.clock.getRemainingMillis(ClockSide.WHITE, now)),
            this.formatMillis(this.clock.getRemainingMillis(ClockSide.BLACK, now))
        );
    }

    private Component clockState(long now) {
        if (!this.started) {
            return t("status.cydara.clock_state.waiting");
        }
        if (!this.timedGame) {
            return t("status.cydara.clock_state.disabled");
        }
        if (this.pendingPressSide != null) {
            return t("status.cydara.clock_state.waiting_press", sideName(this.pendingPressSide));
        }
        if (!this.clock.isRunning()) {
            return t("status.cydara.clock_state.stopped");
        }
        return t(
            "status.cydara.clock_state.on_side",
            sideName(fromClockSide(this.clock.getActiveSide())),
            this.formatMillis(this.clock.getRemainingMillis(this.clock.getActiveSide(), now))
        );
    }

    /**
     * Shows the first 8 characters of the UUID string, or the open label for an empty seat.
     */
    private Component playerLabel(UUID playerId) {
        if (playerId == null) {
            return t("text.cydara.open");
        }
        String value = playerId.toString();
        return Component.m_237113_(value.substring(0, Math.min(8, value.length())));
    }

    /**
     * Negative time shows as zero. Example: 3,725,000 ms is 3725 s, giving 1:02:05; 65,000 ms
     * gives 01:05. Locale.ROOT keeps digit formatting independent of the server locale.
     */
    private String formatMillis(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000L;
        long hours = totalSeconds / 3600L;
        long minutes = totalSeconds % 3600L / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0L) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ROOT, "%02d:%02d", minutes, seconds);
    }

    /**
     * The set drops duplicate targets, such as four promotions to one square, and keeps move
     * order. At most 8 targets are listed; ', ...' is appended only when more remain, so exactly 8
     * appear without it.
     */
    private Component targetPreview(int square) {
        LinkedHashSet<String> targets = new LinkedHashSet<>();
        for (ChessBoard.Move move : this.board.legalMovesFrom(square)) {
            targets.add(ChessBoard.squareName(move.to()));
        }
        if (targets.isEmpty()) {
            return t("text.cydara.no_legal_moves");
        }

        StringBuilder builder = new StringBuilder();
        int index = 0;
        for (String target : targets) {
            if (index++ > 0) {
                builder.append(", ");
            }
            builder.append(target);
            if (index >= 8 && targets.size() > index) {
                builder.append(", ...");
                break;
            }
        }
        return Component.m_237113_(builder.toString());
    }

    private boolean isAiControlled(ChessBoard.PlayerSide side) {
        return this.gameMode == GameMode.PLAYER_VS_AI && side == ChessBoard.PlayerSide.BLACK;
    }

    private void clearSelection() {
        this.selectedPlayer = null;
        this.selectedSquare = -1;
    }

    private void putUuid(CompoundTag tag, String key, UUID value) {
        if (value != null) {
            tag.m_128359_(key, value.toString());
        }
    }

    /**
     * Prefixes the score only for a finished game; otherwise the base is returned unchanged.
     */
    private Component decorateWithScore(Component base) {
        String score = this.resultScoreNotation();
        if (score == null || score.isBlank()) {
            return base;
        }
        return Component.m_237113_(score).m_7220_(Component.m_237113_(" ")).m_7220_(base);
    }

    /**
     * A finished game without a winner counts as a draw.
     */
    @Nullable
    private String resultScoreNotation() {
        if (!this.finished) {
            return null;
        }
        if (this.winnerSide == ChessBoard.PlayerSide.WHITE) {
            return "1-0";
        }
        if (this.winnerSide == ChessBoard.PlayerSide.BLACK) {
            return "0-1";
        }
        return "1/2-1/2";
    }

    /**
     * Seeds the history with the reset position so it counts as its first occurrence.
     */
    private void resetPositionHistory() {
        this.positionHistory.clear();
        this.repetitionCounts.clear();
        this.recordCurrentPosition();
    }

    private void recordCurrentPosition() {
        long key = this.board.repetitionKey();
        this.positionHistory.add(key);
        this.repetitionCounts.merge(key, 1, Integer::sum);
    }

    /**
     * Looks up the newest recorded key, which after recordCurrentPosition is the position now on
     * the board.
     */
    private int currentRepetitionCount() {
        if (this.positionHistory.isEmpty()) {
            return 0;
        }
        long current = this.positionHistory.get(this.positionHistory.size() - 1);
        return this.repetitionCounts.getOrDefault(current, 0);
    }

    private void rebuildRepetitionCounts() {
        this.repetitionCounts.clear();
        for (long key : this.positionHistory) {
            this.repetitionCounts.merge(key, 1, Integer::sum);
        }
    }

    private static long[] toLongArray(List<Long> values) {
        long[] array = new long[values.size()];
        for (int i = 0; i < values.size(); i++) {
            array[i] = values.get(i);
        }
        return array;
    }

    /**
     * Blank input gives null; text that cannot be parsed, or parses to null, is kept as plain
     * literal text instead of failing the load.
     */
    @Nullable
    private static Component parseSavedMessage(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }

        try {
            Component parsed = Component.Serializer.m_130701_(raw);
            if (parsed != null) {
                return parsed;
            }
        } catch (RuntimeException ignored) {
        }

        return Component.m_237113_(raw);
    }

    /**
     * Blank or malformed text gives null, which reads as an open seat.
     */
    private static UUID parseUuid(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }

        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static ClockSide toClockSide(ChessBoard.PlayerSide side) {
        return side == ChessBoard.PlayerSide.WHITE ? ClockSide.WHITE : ClockSide.BLACK;
    }

    /**
     * Anything but WHITE, null included, maps to Black.
     */
    private static ChessBoard.PlayerSide fromClockSide(ClockSide side) {
        return side == ClockSide.WHITE ? ChessBoard.PlayerSide.WHITE : ChessBoard.PlayerSide.BLACK;
    }

    /**
     * Builds a message component from a key and format arguments; player-facing text in this class
     * goes through it or sideName.
     */
    private MutableComponent t(String key, Object... args) {
        return Component.m_237110_(key, args);
    }

    private static MutableComponent sideName(ChessBoard.PlayerSide side) {
        return Component.m_237115_(side.translationKey());
    }

    public enum GameMode {
        PLAYER_VS_PLAYER,
        PLAYER_VS_AI;

        public Component label() {
            return Component.m_237115_(this == PLAYER_VS_AI ? "text.cydara.mode.player_vs_ai" : "text.cydara.mode.player_vs_player");
        }

        /**
         * Case-insensitive; empty or unknown values fall back to player versus player.
         */
        public static GameMode fromSerialized(String value) {
            if ("PLAYER_VS_AI".equalsIgnoreCase(value)) {
                return PLAYER_VS_AI;
            }
            return PLAYER_VS_PLAYER;
        }
    }

    /**
     * Handed to the AI computation; expectedFen must be passed back unchanged to
     * applyComputedAiMove, and difficulty is the match setting when the request was made.
     */
    public record AiTurnRequest(String expectedFen, ChessBoard boardSnapshot, int difficulty) {
    }
}

/*
 * Drives ChessMatch the way players do: seating by UUID, submitting UCI moves, pressing the clock,
 * claiming a flag and changing settings, with the current time passed in on every call. Refusals
 * come back as translatable messages, which are compared by key. Other state is read from the tag
 * that save writes (BoardFen, WhitePlayer, BlackPlayer, Result, Clock), and its Clock entry loads
 * as a ChessClock. In a timed match a move waits for its mover's clock press before the turn
 * passes, while untimed matches switch at once.
 */
package cydara.game;

import static cydara.game.ChessBoard.PieceType.PAWN;
import static cydara.game.ChessBoard.PieceType.QUEEN;
import static cydara.game.ChessBoard.PlayerSide.BLACK;
import static cydara.game.ChessBoard.PlayerSide.WHITE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cydara.clock.ChessClock;
import cydara.clock.ClockSide;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

class ChessMatchTest {
    /**
     * There are three players: A and B hold the seats in started matches, and C is an outsider.
     */
    private static final UUID A = new UUID(0, 1);
    private static final UUID B = new UUID(0, 2);
    private static final UUID C = new UUID(0, 3);

    /** Compares a message (or a saved result) with the bare key as JSON: no language file involved. */
    private static void is(String key, Object message) {
        // Both sides are turned into JSON text, so a Component and a saved string can be compared
        // the same way.
        assertEquals(Component.Serializer.m_130703_(Component.m_237115_(key)),
                message instanceof Component component ? Component.Serializer.m_130703_(component) : message);
    }

    private static int sq(String name) {
        return ChessBoard.parseSquare(name);
    }

    /** A match started at 0 with A as white and B as black; 0 minutes means untimed. */
    private static ChessMatch started(int minutes) {
        // An untimed match takes one toggle. Otherwise the limit steps down through the presets
        // until it reads the requested minutes, so the value must be a preset.
        ChessMatch match = ChessMatch.newStandard();
        if (minutes == 0) {
            match.toggleTimedGame();
        }
        while (minutes > 0 && match.getInitialTimeLimitMinutes() != minutes) {
            match.cycleInitialTimeLimit(false);
        }
        // start seats its first player as White.
        match.start(A, 0);
        match.assignPlayer(B, BLACK);
        return match;
    }

    /** The same match at another position (untimed matches only: saving at 0 snapshots the clock). */
    private static ChessMatch at(String fen) {
        CompoundTag tag = started(0).save(0);
        tag.m_128359_("BoardFen", fen);
        return ChessMatch.load(tag);
    }

    /** Plays UCI moves in an untimed match, each by the player whose turn it is. */
    private static void play(ChessMatch match, String moves) {
        for (String uci : moves.split(" ")) {
            long before = match.appliedMoveSequence();
            // The mover is read from the side to move in the saved FEN.
            match.submitMove(saved(match, "BoardFen").contains(" w ") ? A : B, uci, 0);
            // A refused move does not raise the sequence, so it fails the test here instead of
            // being silently skipped.
            assertEquals(before + 1, match.appliedMoveSequence(), uci);
        }
    }

    private static ChessClock clock(ChessMatch match, long now) {
        // Reads the clock by saving the match at now and loading its Clock entry.
        return ChessClock.load(match.save(now).m_128469_("Clock"));
    }

    private static List<String> seats(ChessMatch match) {
        return List.of(saved(match, "WhitePlayer"), saved(match, "BlackPlayer"));
    }

    /** A string saved by the match; saving at 0 snapshots the clock, so not for timed matches past 0. */
    private static String saved(ChessMatch match, String key) {
        return match.save(0).m_128461_(key);
    }

    @Test
    void pendingPressAndSamePlayerPress() {
        ChessMatch match = started(10);
        match.submitMove(A, "e2e4", 1_000);
        // The move shows on the board at once, but the turn stays White's until A presses.
        assertEquals(new ChessBoard.Piece(WHITE, PAWN), match.pieceAt(sq("e4")));
        is("message.cydara.match.waiting_for_clock_press", match.submitMove(B, "e7e5", 2_000));
        assertNull(match.pieceAt(sq("e5")));
        // B's press is refused while White's move waits. C, holding no seat, may not press at all.
        is("message.cydara.match.same_player_press", match.pressClock(B, 3_000));
        is("message.cydara.match.only_assigned_confirm", match.pressClock(C, 3_000));
        // Until the press, the mover's own time keeps running.
        ChessClock clock = clock(match, 3_000);
        assertEquals(ClockSide.WHITE, clock.getActiveSide());
        // White has run for 3,000 ms of its 600,000 since the start at 0.
        assertEquals(597_000, clock.getRemainingMillis(ClockSide.WHITE, 3_000));
        match.pressClock(A, 5_000);
        clock = clock(match, 5_000);
        assertEquals(ClockSide.BLACK, clock.getActiveSide());
        assertEquals(595_000, clock.getRemainingMillis(ClockSide.WHITE, 5_000));
        // A's press at 5,000 stops White at 595,000 and starts Black's untouched ten minutes.
        assertEquals(600_000, clock.getRemainingMillis(ClockSide.BLACK, 5_000));
        // A second press finds no move waiting.
        is("message.cydara.match.no_move_waiting", match.pressClock(A, 6_000));
        match.submitMove(B, "e7e5", 8_000);
        assertEquals(new ChessBoard.Piece(BLACK, PAWN), match.pieceAt(sq("e5")));

        ChessMatch untimed = started(0);
        untimed.submitMove(A, "e2e4", 0);
        untimed.submitMove(B, "e7e5", 0);
        assertEquals(2, untimed.appliedMoveSequence());
        // With no clock, the second move was applied directly and a press is refused.
        is("message.cydara.match.untimed_auto_switch", untimed.pressClock(A, 0));

        // The press belongs to the player who moved, not to whoever holds that side now.
        ChessMatch swapped = ChessMatch.newStandard();
        swapped.start(A, 0);
        swapped.submitMove(A, "e2e4", 1_000);
        swapped.assignPlayer(A, BLACK);
        swapped.assignPlayer(C, WHITE);
        // A made the move as White and then moved to Black, so C, now White, cannot press for that
        // move.
        is("message.cydara.match.same_player_press", swapped.pressClock(C, 2_000));
    }

    @Test
    void seatRules() {
        ChessMatch match = started(0);
        // An occupied side is refused, and the refused player keeps the seat it had.
        match.assignPlayer(C, BLACK);
        // C is refused for B's side and B for A's side.
        match.assignPlayer(B, WHITE);
        assertEquals(List.of(A.toString(), B.toString()), seats(match));
        // Taking the other side frees the old one: one player never holds both.
        ChessMatch open = ChessMatch.newStandard();
        open.toggleTimedGame();
        open.start(A, 0);
        open.assignPlayer(A, BLACK);
        // The seats list White first, and an empty string marks an open seat.
        assertEquals(List.of("", A.toString()), seats(open));
        is("message.cydara.match.assign_with_command", open.submitMove(C, "e2e4", 0));
        // C, unseated, is told to take a side with a command. A sits on Black while it is White's
        // turn.
        is("message.cydara.match.not_your_turn", open.submitMove(A, "e2e4", 0));
        assertNull(open.pieceAt(sq("e4")));
        // Clicking a piece of the open side to move claims that side.
        open.handlePieceClick(C, sq("e2"), 0);
        open.playSelectedMove(C, sq("e4"), 0);
        assertEquals(new ChessBoard.Piece(WHITE, PAWN), open.pieceAt(sq("e4")));
        open.handlePieceClick(B, sq("e7"), 0);
        // B's click on a Black pawn takes no seat because A holds Black, and C's request for Black
        // is refused, so the seats stay C and A.
        open.assignPlayer(C, BLACK);
        assertEquals(List.of(C.toString(), A.toString()), seats(open));

        ChessMatch ai = ChessMatch.newStandard();
        ai.setGameMode(ChessMatch.GameMode.PLAYER_VS_AI);
        ai.start(A, 0);
        ai.assignPlayer(B, BLACK);
        // In PLAYER_VS_AI the Black seat stays empty even when B asks for it.
        assertEquals(List.of(A.toString(), ""), seats(ai));
        is("message.cydara.match.game_already_running", ai.setGameMode(ChessMatch.GameMode.PLAYER_VS_PLAYER));
        assertEquals(ChessMatch.GameMode.PLAYER_VS_AI, ai.gameMode());
    }

    @Test
    void flagClaimRules() {
        ChessMatch match = started(1);
        // One millisecond remains at 59,999.
        is("message.cydara.match.no_flag_yet", match.claimFlag(B, 59_999));
        is("message.cydara.match.cannot_claim_own_flag", match.claimFlag(A, 70_000));
        is("message.cydara.match.only_assigned_claim", match.claimFlag(C, 70_000));
        // White's time ran out at 60,000. The move is refused, but the match only ends when B
        // claims.
        is("message.cydara.match.time_expired", match.submitMove(A, "e2e4", 60_000));
        assertNull(match.pieceAt(sq("e4")));
        assertFalse(match.isFinished());
        match.claimFlag(B, 60_000);
        assertTrue(match.isFinished());
        assertEquals(BLACK, match.winnerSide());

        // A press after the mover's flag fell keeps the press pending, so the opponent can claim.
        ChessMatch late = started(1);
        late.submitMove(A, "e2e4", 1_000);
        late.pressClock(A, 61_000);
        // White's clock ran from 0 to 61,000 before the press, so its time was gone and the turn
        // stays White's.
        assertEquals(ClockSide.WHITE, clock(late, 61_000).getActiveSide());
        late.claimFlag(B, 61_000);
        assertTrue(late.isFinished());
        assertEquals(BLACK, late.winnerSide());
        late.submitMove(B, "e7e5", 62_000);
        // Once the match is finished, further moves are ignored.
        assertNull(late.pieceAt(sq("e5")));

        is("message.cydara.match.no_flag_untimed", started(0).claimFlag(B, 0));
        // A match that was never started has no clock to flag.
        is("message.cydara.match.flag_not_available", ChessMatch.newStandard().claimFlag(A, 0));
    }

    @Test
    void repetitionAndMoveCountDraws() {
        ChessMatch match = started(0);
        play(match, "g1f3 g8f6 f3g1 f6g8 g1f3 g8f6 f3g1");
        assertFalse(match.isFinished());
        // The eighth move brings the starting position back a third time, and the draw is declared
        // without anyone claiming it.
        play(match, "f6g8");
        assertTrue(match.isFinished());
        assertNull(match.winnerSide());
        is("message.cydara.match.threefold_repetition_draw", saved(match, "Result"));

        ChessMatch fifty = at("4k3/8/8/8/8/8/8/R3K3 w - - 99 80");
        // 99 half-moves plus one quiet move make 100.
        fifty.submitMove(A, "a1a2", 0);
        assertTrue(fifty.isFinished());
        assertNull(fifty.winnerSide());
        is("message.cydara.match.fifty_move_draw", saved(fifty, "Result"));
        ChessMatch seventyFive = at("4k3/8/8/8/8/8/8/R3K3 w - - 149 80");
        seventyFive.submitMove(A, "a1a2", 0);
        // At 150 half-moves the result is the seventy-five-move draw instead.
        is("message.cydara.match.seventy_five_move_draw", saved(seventyFive, "Result"));
        ChessMatch pawnMove = at("4k3/8/8/8/8/8/4P3/R3K3 w - - 99 80");
        pawnMove.submitMove(A, "e2e3", 0);
        // A pawn move resets the counter, so there is no draw.
        assertFalse(pawnMove.isFinished());
        // Mate on the hundredth quiet half-move still wins.
        ChessMatch mate = at("6k1/5ppp/8/8/8/8/8/R5K1 w - - 99 80");
        mate.submitMove(A, "a1a8", 0);
        assertTrue(mate.isFinished());
        assertEquals(WHITE, mate.winnerSide());
    }

    @Test
    void saveAndLoad() {
        ChessMatch match = started(10);
        match.submitMove(A, "e2e4", 1_000);
        match.pressClock(A, 2_000);
        match.submitMove(B, "d7d5", 3_000);
        match.pressClock(B, 4_000);
        match.submitMove(A, "e4d5", 6_000);
        CompoundTag saved = match.save(7_000);
        ChessMatch loaded = ChessMatch.load(saved);
        // A match saved and reloaded at the same instant saves to the identical tag.
        assertEquals(saved, loaded.save(7_000));
        // White's e4d5 took the d5 pawn.
        assertEquals(List.of(new ChessBoard.Piece(BLACK, PAWN)), loaded.capturedByWhite());
        // The pending press survives the reload.
        is("message.cydara.match.waiting_for_clock_press", loaded.submitMove(B, "d8d5", 8_000));
        is("message.cydara.match.same_player_press", loaded.pressClock(B, 8_000));
        for (ChessMatch each : List.of(match, loaded)) {
            each.pressClock(A, 8_000);
            each.submitMove(B, "d8d5", 9_000);
        }
        // Black's queen recaptured on d5 on both copies.
        assertEquals(new ChessBoard.Piece(BLACK, QUEEN), loaded.pieceAt(sq("d5")));
        assertEquals(match.save(10_000), loaded.save(10_000));
        // White ran from 0 to 2,000 and from 4,000 to 8,000, so it has 600,000 − 6,000 = 594,000.
        // Black's move at 9,000 has not been pressed, so White's clock is still stopped.
        assertEquals(594_000, clock(loaded, 10_000).getRemainingMillis(ClockSide.WHITE, 10_000));

        // Repetition counts carry across a reload.
        ChessMatch repeated = started(0);
        play(repeated, "g1f3 g8f6 f3g1 f6g8");
        // Before the reload the starting position has occurred twice, and the next four moves make
        // it three.
        repeated = ChessMatch.load(repeated.save(0));
        play(repeated, "g1f3 g8f6 f3g1 f6g8");
        assertTrue(repeated.isFinished());

        ChessMatch mated = started(0);
        play(mated, "f2f3 e7e5 g2g4 d8h4");
        ChessMatch reloaded = ChessMatch.load(mated.save(0));
        assertTrue(reloaded.isFinished());
        assertEquals(BLACK, reloaded.winnerSide());
        assertEquals(mated.save(0), reloaded.save(0));
        reloaded.submitMove(A, "a2a3", 0);
        // The reloaded mated match refuses moves.
        assertNull(reloaded.pieceAt(sq("a3")));
    }

    @Test
    void timeLimitPresets() {
        ChessMatch match = ChessMatch.newStandard();
        match.cycleInitialTimeLimit(true);
        // One step up from the default limit gives 15.
        assertEquals(15, match.getInitialTimeLimitMinutes());
        for (int i = 0; i < 5; i++) {
            match.cycleInitialTimeLimit(false);
        }
        assertEquals(1, match.getInitialTimeLimitMinutes());
        match.cycleInitialTimeLimit(false);
        // Five steps down from 15 reach 1, and one more wraps to 180.
        assertEquals(180, match.getInitialTimeLimitMinutes());
        // Stepping up from 180 wraps to 1, so the match starts with 60,000 ms a side.
        match.cycleInitialTimeLimit(true);
        match.start(A, 0);
        assertEquals(60_000, clock(match, 0).getRemainingMillis(ClockSide.BLACK, 0));
        is("message.cydara.match.time_limit_locked", match.cycleInitialTimeLimit(true));
        assertEquals(1, match.getInitialTimeLimitMinutes());
        // After start the limit is locked and the clock is unchanged.
        assertEquals(60_000, clock(match, 0).getRemainingMillis(ClockSide.BLACK, 0));

        // Saved limits are clamped to 1..180, kept off-preset, and snapped (ties down) on the next change.
        assertEquals(180, withLimit(500).getInitialTimeLimitMinutes());
        assertEquals(1, withLimit(0).getInitialTimeLimitMinutes());
        ChessMatch seven = withLimit(7);
        seven.start(A, 0);
        // An off-preset 7 is kept and gives 420,000 ms.
        assertEquals(420_000, clock(seven, 0).getRemainingMillis(ClockSide.WHITE, 0));
        ChessMatch sevenAgain = withLimit(7);
        sevenAgain.cycleInitialTimeLimit(true);
        assertEquals(10, sevenAgain.getInitialTimeLimitMinutes());
        ChessMatch four = withLimit(4);
        four.cycleInitialTimeLimit(true);
        assertEquals(5, four.getInitialTimeLimitMinutes());
    }

    private static ChessMatch withLimit(int minutes) {
        // The limit is written straight into the saved tag, bypassing the presets, so load alone
        // decides the clamping.
        CompoundTag tag = ChessMatch.newStandard().save(0);
        tag.m_128405_("InitialTimeLimitMinutes", minutes);
        return ChessMatch.load(tag);
    }
}

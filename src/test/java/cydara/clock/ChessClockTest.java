/*
 * Exercises ChessClock against time controls built either with ChessTimeControl.knockout (main
 * time, increment, delay) or from lists of ClockPhase. Every call takes the current time in
 * milliseconds as an argument, so each test scripts a timeline and reads each side's remaining
 * time at chosen instants. White's time runs first after start. Each press charges the mover, adds
 * any increment and hands the turn to the other side.
 */
package cydara.clock;

import static cydara.clock.ClockSide.BLACK;
import static cydara.clock.ClockSide.WHITE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;

class ChessClockTest {
    /**
     * Wraps the three millisecond values in Durations for a single-phase control.
     */
    private static ChessClock knockout(long mainMillis, long incrementMillis, long delayMillis) {
        return new ChessClock(ChessTimeControl.knockout(
                Duration.ofMillis(mainMillis), Duration.ofMillis(incrementMillis), Duration.ofMillis(delayMillis)));
    }

    @Test
    void incrementIsAddedToTheMoverAfterCharging() {
        ChessClock clock = knockout(60_000, 2_000, 0);
        assertEquals(PressResult.NOT_RUNNING, clock.press(500));
        assertTrue(clock.start(1_000));
        // A second start must not move the turn anchor.
        assertFalse(clock.start(5_000));
        assertEquals(PressResult.SWITCHED, clock.press(11_000));
        assertEquals(BLACK, clock.getActiveSide());
        // White ran from 1,000 to 11,000, so it has 60,000 − 10,000 + 2,000 = 52,000. Black has
        // run 5,000 since 11,000 and stands at 55,000, while White's figure stays put because its
        // time is stopped.
        assertEquals(52_000, clock.getRemainingMillis(WHITE, 16_000));
        assertEquals(55_000, clock.getRemainingMillis(BLACK, 16_000));
        assertEquals(PressResult.SWITCHED, clock.press(16_000));
        // Black's press at 16,000 gives 55,000 + 2,000 = 57,000, and White then runs 14,000 from
        // 52,000 down to 38,000.
        assertEquals(57_000, clock.getRemainingMillis(BLACK, 30_000));
        assertEquals(38_000, clock.getRemainingMillis(WHITE, 30_000));
    }

    @Test
    void delayIsFreeTimeOncePerTurn() {
        ChessClock clock = knockout(60_000, 0, 3_000);
        clock.start(0);
        assertEquals(60_000, clock.getRemainingMillis(WHITE, 3_000));
        // Five seconds in, the first 3,000 are free, so only 2,000 come off.
        assertEquals(58_000, clock.getRemainingMillis(WHITE, 5_000));
        // An unused part of the delay is not banked.
        clock.press(1_000);
        assertEquals(60_000, clock.getRemainingMillis(WHITE, 1_000));
        assertEquals(60_000, clock.getRemainingMillis(BLACK, 4_000));
        // Black's turn began at 1,000. At 4,000 the delay is just used up; at 9,000 the turn has
        // run 8,000, of which 3,000 were free.
        assertEquals(55_000, clock.getRemainingMillis(BLACK, 9_000));
        clock.press(9_000);
        assertEquals(55_000, clock.getRemainingMillis(BLACK, 20_000));
        // White's turn began at 9,000, so at 14,000 it has paid 2,000 beyond the delay.
        assertEquals(58_000, clock.getRemainingMillis(WHITE, 14_000));
        // The opponent's refused flag claim must not hand the mover a fresh delay.
        assertFalse(clock.claimFlag(14_000));
        // 16,000 is 7,000 into White's turn, so 4,000 are charged. A delay restarted at 14,000
        // would leave 58,000 instead.
        assertEquals(56_000, clock.getRemainingMillis(WHITE, 16_000), "a failed claim restarted the delay");
    }

    @Test
    void phaseChangeWithAndWithoutCarry() {
        for (boolean carry : new boolean[]{true, false}) {
            // The first ClockPhase argument is how many moves each side makes in the phase, the
            // second its main time, the third its increment, and the last whether leftover time
            // carries into the next phase.
            ChessClock clock = new ChessClock(new ChessTimeControl(List.of(
                    new ClockPhase(2, 60_000, 0, 0, carry), new ClockPhase(0, 30_000, 5_000, 0, false))));
            clock.start(0);
            clock.press(10_000);
            clock.press(10_000);
            assertEquals(50_000, clock.getRemainingMillis(WHITE, 10_000));
            clock.press(20_000);
            // White's second move ends the first phase: 40 s left, plus 30 s of phase two if carried.
            assertEquals(carry ? 70_000 : 30_000, clock.getRemainingMillis(WHITE, 20_000));
            // Black has made only one move, so it is still in phase one with its full 60,000.
            assertEquals(60_000, clock.getRemainingMillis(BLACK, 20_000));
            clock.press(20_000);
            assertEquals(carry ? 90_000 : 30_000, clock.getRemainingMillis(BLACK, 20_000));
            // Phase two's increment applies from now on, and phase two never ends.
            clock.press(30_000);
            // With carry, White runs 10,000 from 70,000 and gains phase two's 5,000 increment,
            // giving 65,000. Without carry it is 30,000 − 10,000 + 5,000 = 25,000.
            assertEquals(carry ? 65_000 : 25_000, clock.getRemainingMillis(WHITE, 30_000));
        }
    }

    @Test
    void flagFallsOnlyAtZero() {
        ChessClock clock = knockout(10_000, 5_000, 0);
        clock.start(0);
        assertFalse(clock.claimFlag(9_999));
        assertFalse(clock.isFinished());
        // One millisecond left is not a fall, so the clock refuses the claim and keeps running.
        assertEquals(1, clock.getRemainingMillis(WHITE, 9_999));
        // Out of time: no press, no increment, the turn stays.
        assertEquals(PressResult.FLAG_MUST_BE_CLAIMED, clock.press(10_000));
        assertEquals(WHITE, clock.getActiveSide());
        // Remaining time never goes below zero, however late it is read.
        assertEquals(0, clock.getRemainingMillis(WHITE, 12_000));
        // claimFlag names no side; here the claim is judged against White, the side whose clock is
        // running.
        assertTrue(clock.claimFlag(10_500));
        assertEquals(WHITE, clock.getFlaggedSide());
        assertTrue(clock.isFinished());
        assertFalse(clock.isRunning());
        // Black's clock never ran, so its 10,000 stands. Once the game is finished, presses and
        // further claims are refused.
        assertEquals(10_000, clock.getRemainingMillis(BLACK, 50_000));
        assertEquals(PressResult.NOT_RUNNING, clock.press(11_000));
        assertFalse(clock.claimFlag(11_000));

        ChessClock stopped = knockout(10_000, 0, 0);
        stopped.start(0);
        stopped.stop(4_000);
        // stop freezes White after 4,000 used, and a stopped clock cannot be flagged however much
        // later it is read.
        assertEquals(6_000, stopped.getRemainingMillis(WHITE, 60_000));
        assertFalse(stopped.claimFlag(60_000));
        assertNull(stopped.getFlaggedSide());
    }

    @Test
    void saveAndLoad() {
        ChessTimeControl control = new ChessTimeControl(List.of(
                new ClockPhase(2, 60_000, 1_000, 0, true), new ClockPhase(0, 30_000, 5_000, 0, false)));
        // The control's save and load round-trip both phases. An empty tag falls back to the
        // fideStandard control.
        ChessTimeControl loadedControl = ChessTimeControl.load(control.save());
        assertEquals(2, loadedControl.phaseCount());
        assertEquals(control.phase(0), loadedControl.phase(0));
        assertEquals(control.phase(1), loadedControl.phase(1));
        assertEquals(ChessTimeControl.fideStandard().phase(0), ChessTimeControl.load(new CompoundTag()).phase(0));

        ChessClock original = new ChessClock(control);
        ChessClock twin = new ChessClock(control);
        for (ChessClock clock : List.of(original, twin)) {
            clock.start(0);
            clock.press(10_000);
            clock.press(12_000);
        }
        // The clock is saved at 17,000 in the middle of White's turn. It must go on running from
        // there exactly like the twin, which was never saved.
        ChessClock loaded = ChessClock.load(original.save(17_000));
        assertEquals(WHITE, loaded.getActiveSide());
        assertTrue(loaded.isRunning());
        for (long now : new long[]{17_000, 25_000}) {
            assertEquals(twin.getRemainingMillis(WHITE, now), loaded.getRemainingMillis(WHITE, now));
            assertEquals(twin.getRemainingMillis(BLACK, now), loaded.getRemainingMillis(BLACK, now));
        }
        // The move count survives: white's next press ends phase one on both clocks.
        twin.press(25_000);
        loaded.press(25_000);
        assertEquals(twin.getRemainingMillis(WHITE, 25_000), loaded.getRemainingMillis(WHITE, 25_000));
        // White runs 13,000 from 51,000, then gains phase one's 1,000 increment and 30,000 of
        // carried phase-two time: 38,000 + 1,000 + 30,000 = 69,000.
        assertEquals(69_000, loaded.getRemainingMillis(WHITE, 25_000));

        ChessClock flagged = knockout(1_000, 0, 0);
        flagged.start(0);
        flagged.claimFlag(2_000);
        // A flagged clock reloads finished and stopped, and still names White as the flagged side.
        ChessClock flaggedLoaded = ChessClock.load(flagged.save(3_000));
        assertTrue(flaggedLoaded.isFinished());
        assertFalse(flaggedLoaded.isRunning());
        assertEquals(WHITE, flaggedLoaded.getFlaggedSide());

        // Saving mid-turn must not hand the mover a fresh delay.
        ChessClock delayed = knockout(60_000, 0, 3_000);
        delayed.start(0);
        // Saved at 5,000 with 2,000 already charged past the delay, the reloaded clock charges the
        // next 2,000 too, giving 56,000 at 7,000.
        assertEquals(56_000, ChessClock.load(delayed.save(5_000)).getRemainingMillis(WHITE, 7_000),
                "saving restarted the delay");
    }
}

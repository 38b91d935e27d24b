/*
 * Tracks a two-sided game clock. Per-side remaining time, phase index and move count live in
 * arrays indexed by ClockSide ordinal, and only the side to move is charged, measured from the
 * anchor turnStartedAtMillis. Every time-dependent method takes a caller-supplied millisecond
 * `now`, and all calls must share one time base. start begins the game; press charges the mover,
 * adds the increment, advances phases through ChessTimeControl and passes the turn; claimFlag ends
 * the game once the mover reaches zero. save folds live time into the arrays before writing NBT,
 * and load rebuilds a clock from such a tag.
 */
package cydara.clock;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;

public final class ChessClock {
    private static final String CONTROL_KEY = "TimeControl";
    private static final String REMAINING_KEY = "RemainingMillis";
    private static final String PHASE_INDEX_KEY = "PhaseIndexes";
    private static final String MOVES_IN_PHASE_KEY = "MovesInPhase";
    private static final String ACTIVE_SIDE_KEY = "ActiveSide";
    private static final String FLAGGED_SIDE_KEY = "FlaggedSide";
    private static final String TURN_STARTED_KEY = "TurnStartedAtMillis";
    private static final String STARTED_KEY = "Started";
    private static final String RUNNING_KEY = "Running";
    private static final String FINISHED_KEY = "Finished";

    private final ChessTimeControl timeControl;
    /**
     * Time left per side as of the last snapshot; for the running side the live value is this
     * minus the billable time since turnStartedAtMillis, read through getRemainingMillis.
     */
    private final long[] remainingMillis = new long[ClockSide.values().length];
    /**
     * Index into the time control's phases for each side; each side advances on its own move
     * count.
     */
    private final int[] phaseIndexes = new int[ClockSide.values().length];
    /**
     * Moves made by each side in its current phase, set back to zero when the phase's move limit
     * is reached.
     */
    private final int[] movesInPhase = new int[ClockSide.values().length];

    private ClockSide activeSide = ClockSide.WHITE;
    /**
     * Set only by claimFlag, and then to the side that was to move; null otherwise.
     */
    private ClockSide flaggedSide;
    /**
     * Point from which the mover's elapsed time is measured, in the caller's time base; it can sit
     * before `now` by the delay already used (see snapshotRunningClock).
     */
    private long turnStartedAtMillis;
    /**
     * started is set once by start and cleared only by reset; running drops on stop or claimFlag;
     * finished is set only by claimFlag.
     */
    private boolean started;
    private boolean running;
    private boolean finished;

    public ChessClock(ChessTimeControl timeControl) {
        this.timeControl = Objects.requireNonNull(timeControl, "timeControl");
        // reset gives both sides phase 0's main time, so a new clock is idle with White to move.
        this.reset();
    }

    public static ChessClock fideStandard() {
        return new ChessClock(ChessTimeControl.fideStandard());
    }

    public void reset() {
        Arrays.fill(this.phaseIndexes, 0);
        Arrays.fill(this.movesInPhase, 0);

        ClockPhase openingPhase = this.timeControl.phase(0);
        Arrays.fill(this.remainingMillis, openingPhase.mainTimeMillis());

        this.activeSide = ClockSide.WHITE;
        this.flaggedSide = null;
        this.turnStartedAtMillis = 0L;
        this.started = false;
        this.running = false;
        this.finished = false;
    }

    public boolean hasStarted() {
        return this.started;
    }

    public boolean isRunning() {
        return this.running;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public ClockSide getActiveSide() {
        return this.activeSide;
    }

    public ClockSide getFlaggedSide() {
        return this.flaggedSide;
    }

    /**
     * Succeeds once per game: a second call, or one after a flag, returns false and changes
     * nothing. A negative `now` is clamped to zero.
     */
    public boolean start(long now) {
        if (this.started || this.finished) {
            return false;
        }

        this.started = true;
        this.running = true;
        this.turnStartedAtMillis = Math.max(0L, now);
        return true;
    }

    /**
     * The increment is added before completeMoveFor, so in a carrying phase it moves into the next
     * phase too. Example with the FIDE control: White makes move 40 with 5:00 left, rises to 5:30,
     * the counter reaches 40, and the new phase starts at 5:30 + 30:00 = 35:30.
     */
    public PressResult press(long now) {
        if (!this.running || this.finished) {
            return PressResult.NOT_RUNNING;
        }

        this.snapshotRunningClock(now);

        int activeIndex = this.activeSide.ordinal();
        // A side at zero cannot pass the turn; the turn stays with it until claimFlag ends the
        // game.
        if (this.remainingMillis[activeIndex] <= 0L) {
            return PressResult.FLAG_MUST_BE_CLAIMED;
        }

        ClockPhase phase = this.currentPhase(this.activeSide);
        this.remainingMillis[activeIndex] += phase.incrementMillis();
        this.completeMoveFor(this.activeSide);

        this.activeSide = this.activeSide.opponent();
        this.turnStartedAtMillis = Math.max(0L, now);
        return PressResult.SWITCHED;
    }

    /**
     * Only the side to move can be flagged, and only when its snapshotted time is zero; otherwise
     * this returns false and play continues.
     */
    public boolean claimFlag(long now) {
        if (!this.running || this.finished) {
            return false;
        }

        this.snapshotRunningClock(now);

        int activeIndex = this.activeSide.ordinal();
        if (this.remainingMillis[activeIndex] > 0L) {
            return false;
        }

        this.flaggedSide = this.activeSide;
        this.running = false;
        this.finished = true;
        return true;
    }

    /**
     * Charges the mover up to `now` and freezes the clock; started stays true, so start will not
     * run it again.
     */
    public void stop(long now) {
        if (!this.running || this.finished) {
            return;
        }

        this.snapshotRunningClock(now);
        this.running = false;
    }

    /**
     * Example with a delay: stored 60000, delay 5000. After 3000 ms nothing is billed and 60000 is
     * returned; after 8000 ms, 3000 is billed and 57000 is returned. The result never goes below
     * zero.
     */
    public long getRemainingMillis(ClockSide side, long now) {
        int sideIndex = side.ordinal();
        long storedMillis = this.remainingMillis[sideIndex];
        // Only the running side's time changes live; every other case reports the stored value.
        if (!this.running || this.finished || this.activeSide != side) {
            return Math.max(0L, storedMillis);
        }

        long elapsedMillis = Math.max(0L, now - this.turnStartedAtMillis);
        long delayMillis = this.currentPhase(side).delayMillis();
        long billableMillis = Math.max(0L, elapsedMillis - delayMillis);
        return Math.max(0L, storedMillis - billableMillis);
    }

    /**
     * Moves the anchor to `now` without billing, so time since the old anchor is dropped and the
     * mover's delay starts afresh. Does nothing while stopped or finished.
     */
    public void reanchor(long now) {
        if (this.running && !this.finished) {
            this.turnStartedAtMillis = Math.max(0L, now);
        }
    }

    /**
     * Changes state: the snapshot folds elapsed time into remainingMillis and moves the anchor, so
     * the saved anchor matches the saved times.
     */
    public CompoundTag save(long now) {
        this.snapshotRunningClock(now);

        CompoundTag tag = new CompoundTag();
        tag.m_128365_(CONTROL_KEY, this.timeControl.save());
        tag.m_128388_(REMAINING_KEY, this.remainingMillis);
        tag.m_128385_(PHASE_INDEX_KEY, this.phaseIndexes);
        tag.m_128385_(MOVES_IN_PHASE_KEY, this.movesInPhase);
        tag.m_128359_(ACTIVE_SIDE_KEY, this.activeSide.name());
        tag.m_128356_(TURN_STARTED_KEY, this.turnStartedAtMillis);
        tag.m_128379_(STARTED_KEY, this.started);
        tag.m_128379_(RUNNING_KEY, this.running);
        tag.m_128379_(FINISHED_KEY, this.finished);
        // The key is left out when no side has flagged; load reads its absence as null.
        if (this.flaggedSide != null) {
            tag.m_128359_(FLAGGED_SIDE_KEY, this.flaggedSide.name());
        }
        return tag;
    }

    public static ChessClock load(CompoundTag tag) {
        ChessTimeControl timeControl = ChessTimeControl.load(tag.m_128469_(CONTROL_KEY));
        // Starts from the reset state, so any array whose saved length differs from the side count
        // keeps the phase-0 defaults.
        ChessClock chessClock = new ChessClock(timeControl);

        long[] savedRemaining = tag.m_128467_(REMAINING_KEY);
        int[] savedPhaseIndexes = tag.m_128465_(PHASE_INDEX_KEY);
        int[] savedMovesInPhase = tag.m_128465_(MOVES_IN_PHASE_KEY);

        if (savedRemaining.length == chessClock.remainingMillis.length) {
            System.arraycopy(savedRemaining, 0, chessClock.remainingMillis, 0, savedRemaining.length);
        }

        if (savedPhaseIndexes.length == chessClock.phaseIndexes.length) {
            System.arraycopy(savedPhaseIndexes, 0, chessClock.phaseIndexes, 0, savedPhaseIndexes.length);
        }

        if (savedMovesInPhase.length == chessClock.movesInPhase.length) {
            System.arraycopy(savedMovesInPhase, 0, chessClock.movesInPhase, 0, savedMovesInPhase.length);
        }

        // A missing or unknown name falls back to White; an unreadable flagged side becomes null.
        chessClock.activeSide = parseSide(tag.m_128461_(ACTIVE_SIDE_KEY), ClockSide.WHITE);
        chessClock.flaggedSide = tag.m_128441_(FLAGGED_SIDE_KEY) ? parseSide(tag.m_128461_(FLAGGED_SIDE_KEY), null) : null;
        // Restored as written, in the time base of the `now` given to save, so later calls must
        // pass a comparable `now`.
        chessClock.turnStartedAtMillis = tag.m_128454_(TURN_STARTED_KEY);
        chessClock.started = tag.m_128471_(STARTED_KEY);
        chessClock.running = tag.m_128471_(RUNNING_KEY);
        chessClock.finished = tag.m_128471_(FINISHED_KEY);
        return chessClock;
    }

    private void snapshotRunningClock(long now) {
        if (!this.running || this.finished) {
            return;
        }

        int activeIndex = this.activeSide.ordinal();
        // Must read the remaining time before re-anchoring; doing it in the other order would make
        // the elapsed time zero. The new anchor keeps the part of the delay already used, so the
        // delay is granted once per turn however often the clock is snapshotted.
        long usedDelayMillis = Math.min(Math.max(0L, now - this.turnStartedAtMillis), this.currentPhase(this.activeSide).delayMillis());
        this.remainingMillis[activeIndex] = this.getRemainingMillis(this.activeSide, now);
        // Example: delay 5000, snapshot after 3000 ms. The used delay is 3000, nothing is billed,
        // and the anchor moves to now - 3000; a read 4000 ms later sees 7000 elapsed and bills
        // 2000.
        this.turnStartedAtMillis = Math.max(0L, now) - usedDelayMillis;
    }

    /**
     * An index past the last phase is clamped by ChessTimeControl.phase to the final phase.
     */
    private ClockPhase currentPhase(ClockSide side) {
        return this.timeControl.phase(this.phaseIndexes[side.ordinal()]);
    }

    private void completeMoveFor(ClockSide side) {
        int sideIndex = side.ordinal();
        ClockPhase currentPhase = this.currentPhase(side);
        // A phase with no move limit never counts moves and never ends.
        if (currentPhase.moves() <= 0) {
            return;
        }

        this.movesInPhase[sideIndex]++;
        if (this.movesInPhase[sideIndex] < currentPhase.moves()) {
            return;
        }

        this.movesInPhase[sideIndex] = 0;
        int nextPhaseIndex = this.phaseIndexes[sideIndex] + 1;
        // At the last phase the counter starts over, but the phase and the time stay as they are.
        if (nextPhaseIndex >= this.timeControl.phaseCount()) {
            return;
        }

        // Without carry, the unused time, increment included, is dropped, and the side gets only
        // the next phase's main time.
        long carryMillis = currentPhase.carryUnusedTime() ? this.remainingMillis[sideIndex] : 0L;
        this.phaseIndexes[sideIndex] = nextPhaseIndex;
        this.remainingMillis[sideIndex] = carryMillis + this.currentPhase(side).mainTimeMillis();
    }

    /**
     * Matches enum names ignoring case; returns the fallback for null or unknown text.
     */
    private static ClockSide parseSide(String serialized, ClockSide fallback) {
        for (ClockSide side : ClockSide.values()) {
            if (side.name().equalsIgnoreCase(serialized)) {
                return side;
            }
        }
        return fallback;
    }
}

/*
 * Holds the ordered ClockPhase list that ChessClock steps through, with two presets and NBT saving
 * and loading. A time control always has at least one phase: the constructor rejects an empty
 * list, and load falls back to the FIDE preset rather than building one. Lookups past the end
 * resolve to the last phase, which lets a final phase without a move limit cover the rest of the
 * game.
 */
package cydara.clock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class ChessTimeControl {
    private static final String PHASES_KEY = "Phases";

    private final List<ClockPhase> phases;

    public ChessTimeControl(List<ClockPhase> phases) {
        Objects.requireNonNull(phases, "phases");
        if (phases.isEmpty()) {
            throw new IllegalArgumentException("At least one phase is required");
        }
        // List.copyOf makes an unmodifiable copy and throws on null elements, so later changes to
        // the caller's list do not reach the clock.
        this.phases = List.copyOf(phases);
    }

    /**
     * One phase with no move limit, so the whole game runs on a single budget. Durations are
     * truncated to milliseconds, and ClockPhase rejects negative ones.
     */
    public static ChessTimeControl knockout(Duration mainTime, Duration increment, Duration delay) {
        return new ChessTimeControl(List.of(
                new ClockPhase(0, mainTime.toMillis(), increment.toMillis(), delay.toMillis(), true)
        ));
    }

    /**
     * 40 moves in 90 minutes, then 30 minutes for the rest of the game, with 30 seconds added per
     * move throughout and no delay; leftover time from the first phase carries over.
     */
    public static ChessTimeControl fideStandard() {
        return new ChessTimeControl(List.of(
                new ClockPhase(40, Duration.ofMinutes(90L).toMillis(), Duration.ofSeconds(30L).toMillis(), 0L, true),
                new ClockPhase(0, Duration.ofMinutes(30L).toMillis(), Duration.ofSeconds(30L).toMillis(), 0L, true)
        ));
    }

    public int phaseCount() {
        return this.phases.size();
    }

    public ClockPhase phase(int index) {
        // Example: with two phases, indexes 1, 2 and 5 all return the second phase.
        return this.phases.get(Math.min(index, this.phases.size() - 1));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag listTag = new ListTag();
        for (ClockPhase phase : this.phases) {
            listTag.add(phase.save());
        }
        tag.m_128365_(PHASES_KEY, listTag);
        return tag;
    }

    public static ChessTimeControl load(CompoundTag tag) {
        // 9 = list tag type, 10 = compound tag type
        if (!tag.m_128425_(PHASES_KEY, 9)) {
            return fideStandard();
        }

        ListTag listTag = tag.m_128437_(PHASES_KEY, 10);
        List<ClockPhase> phases = new ArrayList<>(listTag.size());
        for (Tag phaseTag : listTag) {
            phases.add(ClockPhase.load((CompoundTag) phaseTag));
        }
        // An empty list would make the constructor throw, so this also falls back to the FIDE
        // preset.
        if (phases.isEmpty()) {
            return fideStandard();
        }
        return new ChessTimeControl(phases);
    }
}

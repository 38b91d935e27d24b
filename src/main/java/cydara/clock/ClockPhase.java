/*
 * One stage of a time control: its move limit, main time, per-move increment, per-turn delay, and
 * whether leftover time carries into the next stage, with NBT save and load.
 */
package cydara.clock;

import net.minecraft.nbt.CompoundTag;

/**
 * moves is the count of moves that ends this phase; zero means no limit, and the phase lasts the
 * rest of the game.
 */
public record ClockPhase(int moves, long mainTimeMillis, long incrementMillis, long delayMillis, boolean carryUnusedTime) {
    private static final String MOVES_KEY = "Moves";
    private static final String MAIN_TIME_KEY = "MainTimeMillis";
    private static final String INCREMENT_KEY = "IncrementMillis";
    private static final String DELAY_KEY = "DelayMillis";
    private static final String CARRY_KEY = "CarryUnusedTime";

    /**
     * Rejects negative values; because load goes through this constructor, a tag holding a
     * negative value makes load throw IllegalArgumentException.
     */
    public ClockPhase {
        if (moves < 0) {
            throw new IllegalArgumentException("moves must be >= 0");
        }
        if (mainTimeMillis < 0L || incrementMillis < 0L || delayMillis < 0L) {
            throw new IllegalArgumentException("Clock values must be >= 0");
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_(MOVES_KEY, this.moves);
        tag.m_128356_(MAIN_TIME_KEY, this.mainTimeMillis);
        tag.m_128356_(INCREMENT_KEY, this.incrementMillis);
        tag.m_128356_(DELAY_KEY, this.delayMillis);
        tag.m_128379_(CARRY_KEY, this.carryUnusedTime);
        return tag;
    }

    public static ClockPhase load(CompoundTag tag) {
        return new ClockPhase(
                tag.m_128451_(MOVES_KEY),
                tag.m_128454_(MAIN_TIME_KEY),
                tag.m_128454_(INCREMENT_KEY),
                tag.m_128454_(DELAY_KEY),
                tag.m_128471_(CARRY_KEY)
        );
    }
}

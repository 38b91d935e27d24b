// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft;

public final class Util {
    private static volatile long offset;

    private Util() {
    }

    /** Monotonic milliseconds, plus whatever {@link #advanceClock} added. */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L + offset;
    }

    /** Host: makes the clock jump ahead. */
    public static synchronized void advanceClock(long millis) {
        offset += millis;
    }
}

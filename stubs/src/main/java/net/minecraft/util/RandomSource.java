// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.util;

import java.util.Random;

/** A seeded random source. */
public class RandomSource {
    private final Random random;

    public RandomSource(long seed) {
        random = new Random(seed);
    }

    /** nextDouble in [0, 1). */
    public double m_188500_() {
        return random.nextDouble();
    }
}

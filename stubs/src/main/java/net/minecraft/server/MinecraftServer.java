// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.server;

/** Keeps the tick times the host measures. */
public class MinecraftServer {
    private final double[] tickMillis = new double[100];
    private int ticks;

    /** Average tick time in milliseconds over the last 100 recorded ticks (0 before any). */
    public double m_129903_() {
        int n = Math.min(ticks, tickMillis.length);
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += tickMillis[i];
        }
        return n == 0 ? 0 : sum / n;
    }

    public void recordTickMillis(double millis) {
        tickMillis[ticks++ % tickMillis.length] = millis;
    }
}

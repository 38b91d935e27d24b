// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.level.block;

/** Sound types only need to exist. */
public final class SoundType {
    public static final SoundType f_56743_ = new SoundType(), f_56742_ = new SoundType(), f_56736_ = new SoundType();
}

// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.level.material;

/** Map colours only need to exist. */
public final class MapColor {
    public static final MapColor f_283906_ = new MapColor(), f_283919_ = new MapColor(), f_283927_ = new MapColor(),
            f_283825_ = new MapColor(), f_283748_ = new MapColor();
}

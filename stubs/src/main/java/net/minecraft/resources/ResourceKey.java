// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.resources;

/** Names a registry (here only by its location). */
public record ResourceKey<T>(ResourceLocation location) {
}

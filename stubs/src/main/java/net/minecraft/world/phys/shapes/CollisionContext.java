// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.phys.shapes;

/** What asks for a collision shape (nothing is read from it). */
public interface CollisionContext {
}

// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.phys.shapes;

public final class Shapes {
    private Shapes() {
    }

    /** The union of the shapes. */
    public static VoxelShape m_83124_(VoxelShape first, VoxelShape... rest) {
        for (VoxelShape shape : rest) {
            first = first.join(shape);
        }
        return first;
    }
}

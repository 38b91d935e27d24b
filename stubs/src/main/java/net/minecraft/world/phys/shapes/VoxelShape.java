// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

/** A block shape, kept as its boxes (nothing is computed from it). */
public class VoxelShape {
    public final List<AABB> boxes;

    public VoxelShape(double x1, double y1, double z1, double x2, double y2, double z2) {
        this(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }

    VoxelShape(List<AABB> boxes) {
        this.boxes = boxes;
    }

    VoxelShape join(VoxelShape other) {
        List<AABB> all = new ArrayList<>(boxes);
        all.addAll(other.boxes);
        return new VoxelShape(List.copyOf(all));
    }
}

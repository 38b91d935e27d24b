// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A rocket: kept with its firework stack (it neither moves, flies nor explodes). */
public class FireworkRocketEntity extends Entity {
    private static final EntityType<FireworkRocketEntity> TYPE = new EntityType<>("minecraft:firework_rocket", null);
    private final ItemStack stack;

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(TYPE, level);
        m_6034_(x, y, z);
        this.stack = stack;
    }

    /**
     * Ignored here; Minecraft stores the velocity.
     */
    public void m_20334_(double dx, double dy, double dz) {
    }

    public ItemStack stack() {
        return stack;
    }
}

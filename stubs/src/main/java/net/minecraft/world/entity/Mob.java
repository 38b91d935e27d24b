// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * Empty here; Minecraft stores the no-AI flag.
     */
    public void m_21557_(boolean noAi) {
    }

    public void m_21530_() {
    }
}

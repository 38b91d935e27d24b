// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.entity;

import java.util.function.BiFunction;
import javax.annotation.Nullable;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<ArmorStand> f_20529_ = new EntityType<>("minecraft:armor_stand", ArmorStand::new);
    // The difficulty avatars (AI levels 1 to 10).
    public static final EntityType<Mob> f_20520_ = mob("minecraft:chicken"), f_20555_ = mob("minecraft:pig"),
            f_20510_ = mob("minecraft:sheep"), f_20499_ = mob("minecraft:cow"), f_20492_ = mob("minecraft:villager"),
            f_20452_ = mob("minecraft:zombie"), f_147035_ = mob("minecraft:skeleton"), f_20507_ = mob("minecraft:witch"),
            f_20514_ = mob("minecraft:pillager"), f_20460_ = mob("minecraft:wither_skeleton");

    private final String id;
    @Nullable
    private final BiFunction<EntityType<T>, Level, T> factory;

    /** A type whose entities are made by their own constructors has no factory. */
    public EntityType(String id, @Nullable BiFunction<EntityType<T>, Level, T> factory) {
        this.id = id;
        this.factory = factory;
    }

    private static EntityType<Mob> mob(String id) {
        return new EntityType<>(id, Mob::new);
    }

    public String id() {
        return id;
    }

    /** A new entity of this type, not yet added to the level. */
    @Nullable
    public T m_20615_(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }
}

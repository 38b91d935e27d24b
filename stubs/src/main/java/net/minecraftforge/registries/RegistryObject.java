// Stand-in for Forge, written for this project: not Forge's code.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

/** A registry entry by id, filled when its registry is registered. */
public final class RegistryObject<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    public T get() {
        if (value == null) {
            // Unlike Forge, which throws NullPointerException.
            throw new IllegalStateException("Registry Object not present: " + id);
        }
        return value;
    }

    public ResourceLocation getId() {
        return id;
    }

    void set(T value) {
        this.value = value;
    }
}

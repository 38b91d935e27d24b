// Stand-in for Forge, written for this project: not Forge's code.
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** Entries by id, in registration order. */
public class IForgeRegistry<T> {
    /** The registry's own name ("block", "item", ...). */
    public final String name;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    public IForgeRegistry(String name) {
        this.name = name;
    }

    /** The entry, or null for an unknown id. */
    public T getValue(ResourceLocation id) {
        // Forge gives a defaulted registry's default (air for blocks) instead of null.
        return byId.get(id);
    }

    /** The entry's id, or null when it is not registered. */
    public ResourceLocation getKey(T value) {
        return ids.get(value);
    }

    /** Adds an entry; blocks and items learn their id. */
    public void register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate " + name + " " + id);
        }
        byId.put(id, value);
        ids.put(value, id);
        if (value instanceof Block block) {
            block.setId(id.toString());
        } else if (value instanceof Item item) {
            item.setId(id.toString());
        }
    }
}

// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.item;

/** The vanilla items the mod uses (as firework and menu button icons). */
public final class Items {
    public static final Item f_42688_ = of("minecraft:firework_rocket"), f_42524_ = of("minecraft:clock"),
            f_42083_ = of("minecraft:bell"), f_42612_ = of("minecraft:experience_bottle"),
            f_42183_ = of("minecraft:gray_dye"), f_42127_ = of("minecraft:barrier"),
            f_42304_ = of("minecraft:lime_dye"), f_42313_ = of("minecraft:red_dye"), f_42153_ = of("minecraft:redstone");

    private static Item of(String id) {
        return new Item(new Item.Properties()).setId(id);
    }
}

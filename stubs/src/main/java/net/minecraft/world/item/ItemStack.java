// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/** An item, a count, an optional hover name and an optional tag. */
public final class ItemStack {
    private static final Item AIR = new Item(new Item.Properties()).setId("minecraft:air");
    public static final ItemStack f_41583_ = new ItemStack(AIR, 0);
    private final Item item;
    private final int count;
    @Nullable
    private Component hoverName;
    @Nullable
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    /** An item-less block (air) gives an empty stack. */
    public ItemStack(ItemLike item, int count) {
        Item it = item.m_5456_();
        this.item = it == null ? AIR : it;
        this.count = count;
    }

    public Item m_41720_() {
        return item;
    }

    public boolean m_41619_() {
        return item == AIR || count <= 0;
    }

    public ItemStack m_41714_(@Nullable Component name) {
        // Name kept outside the tag, unlike Minecraft.
        hoverName = name;
        return this;
    }

    /** The custom name, else the item's id as literal text. */
    public Component hoverName() {
        return hoverName != null ? hoverName : Component.m_237113_(String.valueOf(item.id));
    }

    @Nullable
    public CompoundTag tag() {
        return tag;
    }

    /** The sub-compound under key, created when missing. */
    public CompoundTag m_41698_(String key) {
        if (tag == null) {
            tag = new CompoundTag();
        }
        if (!tag.m_128425_(key, 10)) {
            tag.m_128365_(key, new CompoundTag());
        }
        return tag.m_128469_(key);
    }

    public ItemStack m_41777_() {
        // Empty stacks are copied too; Minecraft returns its shared empty stack.
        ItemStack copy = new ItemStack(item, count);
        copy.hoverName = hoverName;
        copy.tag = tag == null ? null : tag.copy();
        return copy;
    }
}

// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public float f_20886_;
    public float f_20884_;
    private float headYaw, bodyYaw;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void m_5616_(float yaw) {
        headYaw = yaw;
    }

    public void m_5618_(float yaw) {
        bodyYaw = yaw;
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /**
     * Ignores the hand and always gives the main-hand item, unlike Minecraft, where the off hand
     * reads its own slot.
     */
    public ItemStack m_21120_(InteractionHand hand) {
        return equipment.getOrDefault(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
    }

    @Override
    protected ItemStack headItem() {
        return equipment.getOrDefault(EquipmentSlot.HEAD, ItemStack.f_41583_);
    }
}

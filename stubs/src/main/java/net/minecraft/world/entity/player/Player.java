// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player: joins its level when made, and keeps every message it is shown, in order. */
public class Player extends LivingEntity {
    private static final EntityType<Player> TYPE = new EntityType<>("minecraft:player", null);
    public final List<String> shown = new ArrayList<>();
    /** The open server menu, null when none. */
    @Nullable
    public AbstractContainerMenu f_36096_;
    private final String name;
    private final UUID uuid;
    private final Inventory inventory = new Inventory(this);
    private boolean sneaking;

    public Player(Level level, String name) {
        super(TYPE, level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.eyeHeight = 1.62;
        // Adds itself to the level, unlike Minecraft, whose player constructor leaves that to the
        // caller.
        level.m_7967_(this);
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean m_36341_() {
        return sneaking;
    }

    public boolean m_6047_() {
        return sneaking;
    }

    public boolean m_6144_() {
        return sneaking;
    }

    public void setMainHandItem(ItemStack stack) {
        m_8061_(EquipmentSlot.MAINHAND, stack);
    }

    /**
     * Leaves no menu open, unlike Minecraft, which falls back to the player's inventory menu.
     */
    public void m_6915_() {
        f_36096_ = null;
    }

    public void show(String kind, Component message) {
        shown.add("[" + name + " " + kind + "] " + message.getString());
    }

    /** Action bar when true, else chat. */
    public void m_5661_(Component message, boolean actionBar) {
        show(actionBar ? "action bar" : "chat", message);
    }

    public void m_213846_(Component message) {
        show("chat", message);
    }
}

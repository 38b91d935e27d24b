// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Keeps type, position, rotations, tags and custom name; the flags the mod sets are not kept. */
public class Entity {
    private final EntityType<?> type;
    protected final Level level;
    /**
     * Fixed at 1.5 for every entity here; in Minecraft the eye height comes from the entity's type
     * and pose, for example 1.62 for a standing player.
     */
    protected double eyeHeight = 1.5;
    private double x, y, z;
    private float yRot, xRot;
    private boolean removed;
    private final Set<String> tags = new LinkedHashSet<>();
    @Nullable
    private Component customName;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public Level m_9236_() {
        return level;
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_6034_(x, y, z);
        yRot = yaw;
        xRot = pitch;
    }

    public void m_146922_(float yaw) {
        yRot = yaw;
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146926_(float pitch) {
        xRot = pitch;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public double m_20188_() {
        return y + eyeHeight;
    }

    public Vec3 m_146892_() {
        return new Vec3(x, m_20188_(), z);
    }

    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * No limit here; Minecraft refuses a new tag and returns false once the entity already has
     * 1024.
     */
    public boolean m_20049_(String tag) {
        return tags.add(tag);
    }

    public Set<String> m_19880_() {
        return tags;
    }

    public void m_6593_(@Nullable Component name) {
        customName = name;
    }

    public void m_20340_(boolean visible) {
    }

    public void m_20242_(boolean noGravity) {
    }

    public void m_6842_(boolean invisible) {
    }

    public void m_20331_(boolean invulnerable) {
    }

    public void m_20225_(boolean silent) {
    }

    public boolean m_6084_() {
        return !removed;
    }

    /** Discards the entity: it is no longer alive and leaves the level. */
    public void m_146870_() {
        removed = true;
    }

    protected ItemStack headItem() {
        return ItemStack.f_41583_;
    }

    /** "type tags=[..] name=.. head=.. at x y z". */
    public String describe() {
        ItemStack head = headItem();
        return String.format(Locale.ROOT, "%s tags=%s name=%s head=%s at %.2f %.2f %.2f", type.id(), tags,
                customName == null ? "-" : customName.getString(), head.m_41619_() ? "-" : head.m_41720_().id, x, y, z);
    }
}

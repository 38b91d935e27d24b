// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Block states by position (unset = air), block entities by position, and entities (players included). */
public abstract class Level implements BlockGetter {
    public final boolean f_46443_;
    public final RandomSource f_46441_ = new RandomSource(0L);
    protected final Map<BlockPos, BlockState> states = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    @Nullable
    private final MinecraftServer server;

    protected Level(boolean clientSide, @Nullable MinecraftServer server) {
        this.f_46443_ = clientSide;
        this.server = server;
    }

    public BlockState m_8055_(BlockPos pos) {
        BlockState state = states.get(pos);
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Stores the state, then runs the old block's onRemove; a BaseEntityBlock without a block entity
     * here gets one. Returns false when the state is unchanged.
     */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old.equals(state)) {
            return false;
        }
        if (state.m_60795_()) {
            states.remove(pos);
        } else {
            states.put(pos, state);
        }
        old.m_60734_().m_6810_(old, this, pos, state, false);
        if (state.m_60734_() instanceof BaseEntityBlock block && !blockEntities.containsKey(pos)) {
            BlockEntity blockEntity = block.m_142194_(pos, state);
            if (blockEntity != null) {
                blockEntity.setLevel(this);
                blockEntities.put(pos, blockEntity);
            }
        }
        return true;
    }

    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        // Always sets air and ignores isMoving, unlike Minecraft, which leaves the position's
        // fluid in place and passes isMoving on.
        return m_46597_(pos, Blocks.f_50016_.m_49966_());
    }

    /** Drops the block entity at pos, calling its setRemoved. */
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.remove(pos);
        if (blockEntity != null) {
            blockEntity.m_7651_();
        }
    }

    public boolean m_7967_(Entity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
        return true;
    }

    /** Live entities of the class, in insertion order; discarded ones leave the level. */
    protected <T> Stream<T> live(Class<T> type) {
        entities.removeIf(entity -> !entity.m_6084_());
        return new ArrayList<>(entities).stream().filter(type::isInstance).map(type::cast);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        return live(type).filter(e -> box.m_82390_(new Vec3(e.m_20185_(), e.m_20186_(), e.m_20189_())) && filter.test(e)).toList();
    }

    /** Nearest player within distance. */
    @Nullable
    public Player m_45924_(double x, double y, double z, double distance, boolean creativeOnly) {
        // The flag is ignored and a negative distance counts as its square, unlike Minecraft,
        // which skips spectators (creative players too when the flag is true) and treats a
        // negative distance as unlimited.
        Player nearest = null;
        double best = distance * distance;
        for (Player player : m_6907_()) {
            double d = player.m_20275_(x, y, z);
            if (d <= best && (nearest == null || d < best)) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    public List<? extends Player> m_6907_() {
        return live(Player.class).toList();
    }

    @Nullable
    public MinecraftServer m_7654_() {
        return server;
    }
}

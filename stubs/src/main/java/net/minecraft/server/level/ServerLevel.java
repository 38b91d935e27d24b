// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The server's level: empty (all air) at first. */
public class ServerLevel extends Level {
    public ServerLevel(MinecraftServer server) {
        super(false, server);
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        return live(ServerPlayer.class).toList();
    }

    /** Live entities other than players, in insertion order. */
    public List<Entity> entities() {
        return live(Entity.class).filter(e -> !(e instanceof Player)).toList();
    }

    /** One game tick: each block entity runs the ticker its block gives for its type. */
    @SuppressWarnings("unchecked")
    public void tick() {
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            BlockPos pos = blockEntity.m_58899_();
            BlockState state = m_8055_(pos);
            if (blockEntities.get(pos) == blockEntity && state.m_60734_() instanceof BaseEntityBlock block) {
                BlockEntityTicker<BlockEntity> ticker =
                        block.m_142354_(this, state, (BlockEntityType<BlockEntity>) blockEntity.type);
                if (ticker != null) {
                    ticker.tick(this, pos, state, blockEntity);
                }
            }
        }
    }

    /** As a save, unload and load do: each block entity is saved, removed, and a fresh one loads the data. */
    public void reloadBlockEntities() {
        for (BlockPos pos : new ArrayList<>(blockEntities.keySet())) {
            BlockEntity old = blockEntities.get(pos);
            CompoundTag tag = old.m_187482_();
            old.m_7651_();
            BlockState state = m_8055_(pos);
            BlockEntity fresh = ((BaseEntityBlock) state.m_60734_()).m_142194_(pos, state);
            fresh.setLevel(this);
            fresh.m_142466_(tag);
            blockEntities.put(pos, fresh);
        }
    }
}

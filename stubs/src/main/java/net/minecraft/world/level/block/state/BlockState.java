// Stand-in for the host (Minecraft): a placed block's state.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    /**
     * Only plain air; Minecraft also counts cave and void air.
     */
    public boolean isAir() { return block == Blocks.AIR; }
    public float getDestroySpeed(Level level, BlockPos pos) { return block.destroySpeed(); }
    public VoxelShape getCollisionShape(Level level, BlockPos pos) { return block.shape(); }

    /** Whether this block lets the entity destroy it; no block here is immune to entities (hardness is the caller's check). */
    public boolean canEntityDestroy(Level level, BlockPos pos, Entity entity) { return true; }

    @Override public String toString() { return block.id(); }
}

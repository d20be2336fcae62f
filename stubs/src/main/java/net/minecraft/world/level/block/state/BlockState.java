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
    public boolean isAir() { return block == Blocks.AIR; }
    public float getDestroySpeed(Level level, BlockPos pos) { return block.destroySpeed(); }
    public VoxelShape getCollisionShape(Level level, BlockPos pos) { return block.shape(); }

    /** Whether the entity may destroy this block; unbreakable blocks are refused. */
    public boolean canEntityDestroy(Level level, BlockPos pos, Entity entity) { return block.destroySpeed() >= 0; }

    @Override public String toString() { return block.id(); }
}

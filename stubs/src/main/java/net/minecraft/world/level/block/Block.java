// Stand-in for the host (Minecraft): a kind of block, with its hardness and collision shape.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Built from an id; Minecraft's Block is built from properties.
 */
public class Block {
    private final String id;
    private final float destroySpeed;
    private final VoxelShape shape;
    private final BlockState state = new BlockState(this);

    /** A destroy speed below 0 makes the block unbreakable. */
    public Block(String id, float destroySpeed, VoxelShape shape) {
        this.id = id;
        this.destroySpeed = destroySpeed;
        this.shape = shape;
    }

    public String id() { return id; }
    public float destroySpeed() { return destroySpeed; }
    public VoxelShape shape() { return shape; }
    public BlockState defaultBlockState() { return state; }
    @Override public String toString() { return id; }
}

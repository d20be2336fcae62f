// Stand-in for the host (Minecraft): a liquid, which has no collision box and can't be destroyed.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.VoxelShape;

public class LiquidBlock extends Block {
    /**
     * Minecraft's takes a fluid.
     */
    public LiquidBlock(String id) { super(id, 100.0F, VoxelShape.EMPTY); }
}

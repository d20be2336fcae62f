// Stand-in for the host (Minecraft): the blocks of this flat world, by id.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    private Blocks() {}

    /**
     * BY_ID exists only in this stub; Minecraft registers its many blocks in a registry, not this
     * six-block map.
     */
    public static final Map<String, Block> BY_ID = new LinkedHashMap<>();
    public static final Block AIR = register(new Block("minecraft:air", 0.0F, VoxelShape.EMPTY));
    public static final Block STONE = register(new Block("minecraft:stone", 1.5F, VoxelShape.BLOCK));
    public static final Block DIRT = register(new Block("minecraft:dirt", 0.5F, VoxelShape.BLOCK));
    public static final Block BEDROCK = register(new Block("minecraft:bedrock", -1.0F, VoxelShape.BLOCK));
    public static final Block SHORT_GRASS = register(new Block("minecraft:short_grass", 0.0F, VoxelShape.EMPTY));
    public static final Block WATER = register(new LiquidBlock("minecraft:water"));

    private static Block register(Block block) {
        BY_ID.put(block.id(), block);
        return block;
    }
}

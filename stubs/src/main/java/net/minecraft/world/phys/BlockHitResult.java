// Stand-in for the host (Minecraft): a ray cast's result against blocks.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
    private final boolean miss;

    /**
     * No face or block position here.
     */
    public BlockHitResult(Vec3 location, boolean miss) {
        super(location);
        this.miss = miss;
    }

    @Override public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
}
